/*
 * Reconciles a model's free-text reply about a summon attempt with the real outcome, so the
 * returned text cannot contradict whether the summon worked. reconcile uses containsAny to find
 * fixed success and failure phrases, then keeps the reply, replaces it or appends a factual
 * sentence.
 */
package com.sx.sporeaimod.ai;

public final class CalamityResponseReconciliationRules {
    private CalamityResponseReconciliationRules() {
    }

    /**
     * A reply that claims the opposite of the outcome is replaced by the fact, one that agrees is
     * kept, and one that claims neither gets the fact appended after a space. If a reply holds
     * both kinds of phrase, the opposing claim wins: on success, any failure phrase returns only
     * the fact.
     */
    public static String reconcile(String rawResponse, String targetName, boolean success) {
        String raw = rawResponse == null ? "" : rawResponse.trim();
        // A null or blank target name falls back to a generic label for the fact sentence.
        String target = targetName == null || targetName.isBlank() ? "灾厄" : targetName.trim();
        boolean claimsSuccess = containsAny(raw, "叫来了", "召唤成功", "成功召唤", "已经抵达", "已经来了", "已抵达", "降临", "搞定", "完成了");
        boolean claimsFailure = containsAny(raw, "没办成", "没有成功", "没成功", "失败", "没能", "无法", "召唤不了", "叫不来", "再试试");
        String fact = success
                ? target + "已经成功抵达。"
                : "这次没能召唤出" + target + "，实际召唤没有成功。";
        if (success && claimsFailure) {
            return fact;
        }
        if (!success && claimsSuccess) {
            return fact;
        }
        if ((success && claimsSuccess) || (!success && claimsFailure)) {
            return raw.isBlank() ? fact : raw;
        }
        return raw.isBlank() ? fact : raw + " " + fact;
    }

    /**
     * Plain substring search: null or blank text, or an empty candidate list, returns false.
     */
    static boolean containsAny(String text, String... candidates) {
        if (text == null || text.isBlank()) {
            return false;
        }
        for (String candidate : candidates) {
            if (text.contains(candidate)) {
                return true;
            }
        }
        return false;
    }
}

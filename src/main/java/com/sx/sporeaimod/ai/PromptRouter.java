package com.sx.sporeaimod.ai;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Decides whether a player's words ask for a deed or are only talk. */
public final class PromptRouter {
    private static final String[] CEASEFIRE_PHRASES = {"停手", "停战", "休战", "停火", "别打了", "不打了", "ceasefire", "truce"};
    private static final String[] REQUEST_PHRASES = {"召唤", "帮我", "给我", "保护"};

    private PromptRouter() {
    }

    public record RouteInput(boolean explicitCommand,
                             boolean hasActiveMind,
                             boolean awaitingFollowUp,
                             String message,
                             List<String> recentMessages) {
    }

    /**
     * A ceasefire needs an active mind to speak for. A provocation stays talk even when it names a
     * deed, as AIStableSystemPrompt demands.
     */
    public static PromptRouteDecision route(RouteInput input) {
        String message = input.message() == null ? "" : input.message().toLowerCase(Locale.ROOT);
        if (input.hasActiveMind() && CalamityResponseReconciliationRules.containsAny(message, CEASEFIRE_PHRASES)) {
            return new PromptRouteDecision(AIRequestRoute.ACTION, Set.of(AIActionCapability.CEASEFIRE));
        }
        if (WishIntentGuard.isProvocation(message)) {
            return new PromptRouteDecision(AIRequestRoute.CHAT, Set.of());
        }
        boolean action = input.explicitCommand() || input.awaitingFollowUp() || CalamityResponseReconciliationRules.containsAny(message, REQUEST_PHRASES);
        return new PromptRouteDecision(action ? AIRequestRoute.ACTION : AIRequestRoute.CHAT, Set.of());
    }
}

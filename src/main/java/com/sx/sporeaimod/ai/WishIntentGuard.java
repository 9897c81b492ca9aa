package com.sx.sporeaimod.ai;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Keeps provocations and questions of ability from being carried out as wishes, as
 * AIStableSystemPrompt asks of the model; sanitize enforces it on the reply as well.
 */
public final class WishIntentGuard {
    static final String PROVOCATION_NOTE = "【愿望意图判定】玩家这句话是挑衅、激将或能力质疑，不是认真的请求："
            + "unit 与所有 wish_* 字段必须为空/false，action 只能为 TAUNT 或 OBSERVE。";
    private static final String[] PROVOCATION_PHRASES = {"有本事", "你敢", "敢不敢", "试试"};
    /** "你能召唤XX吗": a question of ability within one sentence. */
    private static final Pattern ABILITY_QUESTION = Pattern.compile("你能[^。！？!?\\n]{0,30}[吗嘛么]");

    private WishIntentGuard() {
    }

    public static boolean isProvocation(String text) {
        if (text == null) {
            return false;
        }
        return CalamityResponseReconciliationRules.containsAny(text, PROVOCATION_PHRASES)
                || ABILITY_QUESTION.matcher(text).find();
    }

    public static String augmentPrompt(String prompt) {
        String text = prompt == null ? "" : prompt;
        return isProvocation(text) ? text + "\n\n" + PROVOCATION_NOTE : text;
    }

    /**
     * When the prompt carried the note and the reply is a JSON object, empties the unit and every
     * wish_* field and turns any deed into TAUNT. Any other reply comes back as it came.
     */
    public static String sanitize(String guardedPrompt, String response) {
        if (response == null) {
            return "";
        }
        if (guardedPrompt == null || !guardedPrompt.contains(PROVOCATION_NOTE)) {
            return response;
        }
        JsonObject reply;
        try {
            JsonElement parsed = JsonParser.parseString(response);
            if (!parsed.isJsonObject()) {
                return response;
            }
            reply = parsed.getAsJsonObject();
        } catch (JsonParseException notJson) {
            return response;
        }
        for (Map.Entry<String, JsonElement> field : reply.entrySet()) {
            if (field.getKey().equals("unit") || field.getKey().startsWith("wish_")) {
                JsonElement value = field.getValue();
                field.setValue(value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()
                        ? new JsonPrimitive(false)
                        : new JsonPrimitive(""));
            }
        }
        if (reply.has("action")) {
            String action = reply.get("action").isJsonPrimitive() ? reply.get("action").getAsString().toUpperCase(Locale.ROOT) : "";
            if (!action.equals("TAUNT") && !action.equals("OBSERVE")) {
                reply.addProperty("action", "TAUNT");
            }
        }
        return reply.toString();
    }
}

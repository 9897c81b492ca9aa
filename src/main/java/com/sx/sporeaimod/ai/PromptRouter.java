package com.sx.sporeaimod.ai;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Decides whether a player's words ask for a deed or are only talk. */
public final class PromptRouter {
    private static final List<String> CEASEFIRE_PHRASES = List.of("停手", "停战", "休战", "停火", "别打了", "不打了", "ceasefire", "truce");
    private static final List<String> REQUEST_PHRASES = List.of("召唤", "帮我", "给我", "保护");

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
        if (input.hasActiveMind() && containsAny(message, CEASEFIRE_PHRASES)) {
            return new PromptRouteDecision(AIRequestRoute.ACTION, Set.of(AIActionCapability.CEASEFIRE));
        }
        if (WishIntentGuard.isProvocation(message)) {
            return new PromptRouteDecision(AIRequestRoute.CHAT, Set.of());
        }
        boolean action = input.explicitCommand() || input.awaitingFollowUp() || containsAny(message, REQUEST_PHRASES);
        return new PromptRouteDecision(action ? AIRequestRoute.ACTION : AIRequestRoute.CHAT, Set.of());
    }

    private static boolean containsAny(String text, List<String> phrases) {
        for (String phrase : phrases) {
            if (text.contains(phrase)) {
                return true;
            }
        }
        return false;
    }
}

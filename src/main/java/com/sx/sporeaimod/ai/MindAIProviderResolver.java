/*
 * Merges a per-mind provider target from the policy over the global target, field by field.
 */
package com.sx.sporeaimod.ai;

import java.util.UUID;

public final class MindAIProviderResolver {
    private final MindAIProviderPolicy policy;

    public MindAIProviderResolver(MindAIProviderPolicy policy) {
        this.policy = policy;
    }

    /** The mind's override, its blank fields taken from the global target; else the global target. */
    public AIProviderTarget resolve(UUID mindId, AIProviderTarget global) {
        // A null mind id skips the policy and uses the global target.
        AIProviderTarget override = mindId == null ? null : policy.targetFor(mindId);
        if (override == null) {
            return global;
        }
        return new AIProviderTarget(
                orGlobal(override.providerPreset(), global.providerPreset()),
                orGlobal(override.apiUrl(), global.apiUrl()),
                orGlobal(override.apiKey(), global.apiKey()),
                orGlobal(override.model(), global.model()));
    }

    private static String orGlobal(String value, String global) {
        // A whitespace-only value counts as blank, so an override of " " keeps the global value.
        return value == null || value.isBlank() ? global : value;
    }
}

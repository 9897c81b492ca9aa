package com.sx.sporeaimod.ai;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Per-mind provider targets and request options; read by the AI thread, so the maps are concurrent. */
public final class MindAIRoutingRegistry {
    private static final MindAIRoutingRegistry GLOBAL = new MindAIRoutingRegistry();

    private final Map<UUID, AIProviderTarget> providerTargets = new ConcurrentHashMap<>();
    private final Map<UUID, AIRequestOptions> requestProfiles = new ConcurrentHashMap<>();

    public static MindAIRoutingRegistry global() {
        return GLOBAL;
    }

    /** A null target removes the mind's entry. */
    public void setProviderTarget(UUID mindId, AIProviderTarget target) {
        if (target == null) {
            providerTargets.remove(mindId);
        } else {
            providerTargets.put(mindId, target);
        }
    }

    /** Null options remove the mind's entry. */
    public void setRequestProfile(UUID mindId, AIRequestOptions options) {
        if (options == null) {
            requestProfiles.remove(mindId);
        } else {
            requestProfiles.put(mindId, options);
        }
    }

    public MindAIProviderPolicy providerPolicy() {
        return providerTargets::get;
    }

    public MindAIRequestProfilePolicy requestProfilePolicy() {
        return requestProfiles::get;
    }
}

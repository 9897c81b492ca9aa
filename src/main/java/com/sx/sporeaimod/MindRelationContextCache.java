package com.sx.sporeaimod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The relation facts of each mind as prompt lines. MultiMindWorldData refills it on every change,
 * so the AI thread reads this and never the world data.
 */
public final class MindRelationContextCache {
    private static final Map<UUID, String> FACTS = new ConcurrentHashMap<>();

    private MindRelationContextCache() {
    }

    public static String get(UUID mindId) {
        return mindId == null ? "" : FACTS.getOrDefault(mindId, "");
    }

    static void put(UUID mindId, String facts) {
        FACTS.put(mindId, facts);
    }
}

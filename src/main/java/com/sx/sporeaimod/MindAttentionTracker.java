/*
 * Keeps one process-wide instance that holds each player's latest attention: which mind, whether
 * by chat or wish, and the game time. Each record call replaces the player's previous entry.
 */
package com.sx.sporeaimod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Which mind each player last spoke to, and how. */
public final class MindAttentionTracker {
    private static final MindAttentionTracker GLOBAL = new MindAttentionTracker();

    public enum AttentionKind { CHAT, WISH }

    public record Attention(UUID mindId, AttentionKind kind, long gameTime) {
    }

    /**
     * A ConcurrentHashMap allows puts and gets from several threads; no entry is ever removed
     * here.
     */
    private final Map<UUID, Attention> latest = new ConcurrentHashMap<>();

    public static MindAttentionTracker global() {
        return GLOBAL;
    }

    public void record(UUID playerId, UUID mindId, AttentionKind kind, long gameTime) {
        latest.put(playerId, new Attention(mindId, kind, gameTime));
    }

    /** The player's latest attention, or null. */
    public Attention latest(UUID playerId) {
        return latest.get(playerId);
    }
}

package com.sx.sporeaimod;

import java.util.UUID;

/** A change asked of a pair's relation. The actor is the player behind it, or null. */
public record MindRelationEvent(Type type, UUID firstMindId, UUID secondMindId, UUID actorPlayerId, long gameTime) {
    public enum Type { CONFLICT_DECLARED, MUTUAL_CEASEFIRE }
}

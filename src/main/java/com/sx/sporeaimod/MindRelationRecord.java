package com.sx.sporeaimod;

import java.util.UUID;

/** The relation of one unordered pair of minds; the two ids keep the order they were first given in. */
public record MindRelationRecord(UUID firstMindId, UUID secondMindId, MindRelationState state, long changedAt) {
}

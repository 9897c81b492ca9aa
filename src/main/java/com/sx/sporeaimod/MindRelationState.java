/*
 * The three states of a pair of minds; applyRelationEvent treats a pair with no record as NEUTRAL.
 */
package com.sx.sporeaimod;

public enum MindRelationState {
    NEUTRAL, CONFLICT, TRUCE
}

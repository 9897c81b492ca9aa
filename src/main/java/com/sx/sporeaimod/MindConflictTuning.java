/*
 * Snapshot of the relations switch, read from the config each time fromConfig runs.
 */
package com.sx.sporeaimod;

public record MindConflictTuning(boolean enabled) {
    public static MindConflictTuning fromConfig() {
        return new MindConflictTuning(HiveConfig.ENABLE_MIND_RELATIONS.get());
    }
}

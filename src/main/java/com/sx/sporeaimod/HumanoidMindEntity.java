/*
 * Declares a pathfinding mob with no behaviour of its own; SporeAIMod registers its type and gives
 * it the default mob attributes.
 */
package com.sx.sporeaimod;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** The humanoid body a mind takes. */
public class HumanoidMindEntity extends PathfinderMob {
    public HumanoidMindEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}

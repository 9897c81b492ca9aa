// Stand-in for Minecraft 1.21.1's DamageSource: only the entity to blame is modelled.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    /** The entity to blame, e.g. the player behind a projectile. */
    public Entity getEntity() {
        return causingEntity;
    }
}

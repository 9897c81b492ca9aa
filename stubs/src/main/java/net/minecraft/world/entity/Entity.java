// Stand-in for Minecraft 1.21.1's Entity: identity, position, tags and the level it lives in.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final Set<String> tags = new HashSet<>();
    private double x;
    private double y;
    private double z;
    private float yRot;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public boolean addTag(String tag) {
        // No 1024-tag cap here, unlike Minecraft.
        return tags.add(tag);
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean isAlive() {
        // Always true here; in Minecraft it is false once the entity is removed, or once a living
        // entity is dead.
        return true;
    }

    public boolean isSpectator() {
        return false;
    }
}

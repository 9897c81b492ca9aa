// Stand-in for Minecraft 1.21.1's Level: a flat world with a game clock and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class Level {
    /** The stand-in world is superflat: the first free block above the ground is y = -60. */
    private static final int GROUND_HEIGHT = -60;
    private final MinecraftServer server;
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    protected Level(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public long getGameTime() {
        return gameTime;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        return GROUND_HEIGHT;
    }

    public int getMinBuildHeight() {
        return -64;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        String target = entity instanceof Mob mob && mob.getTarget() != null ? " target=" + mob.getTarget().getUUID() : "";
        System.out.printf("[spawn] %s at %.2f %.2f %.2f tags=%s%s%n", BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()),
                entity.getX(), entity.getY(), entity.getZ(), entity.getTags(), target);
        return true;
    }
}

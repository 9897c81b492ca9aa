// Stand-in for Minecraft 1.21.1's ServerLevel: ticks the clock and holds the saved data.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server) {
        super(server);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void tick(BooleanSupplier hasTimeLeft) {
        // Only the game time advances here; Minecraft's tick also updates entities and blocks.
        gameTime++;
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }
}

// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the entity type registry only.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>();

    private BuiltInRegistries() {
    }
}

/*
 * Entry point of the mod. The constructor registers HiveConfig.SPEC as the common config, attaches
 * the deferred entity-type register to the mod bus and listens for attribute creation. The
 * humanoid mind type is built only when the register fires, and onEntityAttributes relies on
 * HUMANOID_MIND.get() working by then.
 */
package com.sx.sporeaimod;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(SporeAIMod.MOD_ID)
public final class SporeAIMod {
    public static final String MOD_ID = "spore_ai";

    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    /**
     * A hitbox 0.6 blocks wide and 1.8 blocks tall, in the CREATURE category.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HumanoidMindEntity>> HUMANOID_MIND = ENTITY_TYPES.register(
            "humanoid_mind",
            () -> EntityType.Builder.of(HumanoidMindEntity::new, MobCategory.CREATURE).sized(0.6F, 1.8F).build("humanoid_mind"));

    public SporeAIMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, HiveConfig.SPEC);
        ENTITY_TYPES.register(modBus);
        // The event class is named, so the bus need not infer it from the method reference.
        modBus.addListener(EntityAttributeCreationEvent.class, SporeAIMod::onEntityAttributes);
    }

    private static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // The type gets the base mob attribute set with no changes.
        event.put(HUMANOID_MIND.get(), Mob.createMobAttributes().build());
    }
}

/*
 * When a server player damages a humanoid mind or a spore:proto mob, this spawns up to two spore
 * mobs around the player, sets them to target that player, and shows an action-bar warning. Each
 * hit first passes a config check, then hibernation, dormancy and protective-bond checks. It also
 * passes a cooldown kept per mind-and-player pair in a static map shared across all levels.
 */
package com.sx.sporeaimod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 蜂群护卫：当玩家主动伤害心智实体（人形心智或 spore:proto）时，立刻在玩家身边生成蜂群护卫进行“提醒”。
 */
@EventBusSubscriber(modid = "spore_ai")
public final class SporeProvocationProtection {
    /**
     * Maps "mindId:playerId" to the game time of that pair's last trigger.
     */
    private static final Map<String, Long> LAST_TRIGGER = new HashMap<>();
    /**
     * 40 ticks is two seconds at the normal 20 ticks per second.
     */
    private static final long COOLDOWN_TICKS = 40L;

    private SporeProvocationProtection() {
    }

    @SubscribeEvent
    public static void onHiveMindAttacked(LivingIncomingDamageEvent event) {
        Entity victim = event.getEntity();
        // The source's entity is the one that caused the damage, so a hit from a projectile the
        // player owns also counts as the player's.
        Entity trueAttacker = event.getSource().getEntity();
        if (!(trueAttacker instanceof ServerPlayer player) || !isMindTarget(victim)
                || !player.isAlive() || player.isSpectator()) {
            return;
        }

        // 人形心智在配置未开启敌对时不触发。
        if (victim instanceof HumanoidMindEntity
                && HiveConfig.MIND_GIRL_HOSTILE_BELOW_THRESHOLD != null
                && !HiveConfig.MIND_GIRL_HOSTILE_BELOW_THRESHOLD.get()) {
            return;
        }
        UUID victimMindId = MindIdentityManager.ensureMindId(victim);
        HiveWorldData hiveData = HiveWorldData.get(player.serverLevel().getServer().overworld());
        // The mind is protected until the game time stored as its hibernation end; a stored end at
        // or before now lets the guard fire.
        if (player.serverLevel().getGameTime() < hiveData.getHibernationUntil(victimMindId)) {
            return;
        }
        // 心智处于休眠状态时不触发。
        if (hiveData.isMindGirlDormant(victimMindId)) {
            return;
        }
        // 玩家与该心智存在保护性契约时不追究。
        if (HivemindAIController.hasProtectiveBond(player, victimMindId)) {
            return;
        }

        long now = player.serverLevel().getGameTime();
        String key = victimMindId + ":" + player.getUUID();
        Long last = LAST_TRIGGER.get(key);
        // With a trigger at tick 100, hits at ticks 101 through 139 are ignored and a hit at 140
        // triggers again.
        if (last != null && now - last < COOLDOWN_TICKS) {
            return;
        }
        // The time is stored before spawning, so the cooldown applies even if no guard is created.
        LAST_TRIGGER.put(key, now);

        int amount = 2;
        ServerLevel level = player.serverLevel();
        String[] types = {"spore:vanguard", "spore:knight", "spore:scamper"};
        int spawned = 0;
        // Types are tried in order until two mobs exist; if one type does not create a Mob, the
        // next one fills its place.
        for (String typeId : types) {
            if (spawned >= amount) break;
            ResourceLocation rl = ResourceLocation.tryParse(typeId);
            if (rl == null) continue;
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(rl);
            if (type == null) continue;
            
            Entity entity = type.create(level);
            if (entity instanceof Mob mob) {
                // 护卫分别出现在玩家朝向的前方和后方。
                double angle = Math.PI * spawned + player.getYRot() * Math.PI / 180.0;
                double radius = 4.0;
                double x = player.getX() - Math.sin(angle) * radius;
                double z = player.getZ() + Math.cos(angle) * radius;
                // Uses the top surface of that column, ignoring leaves, and clamps it to one block
                // above the minimum build height.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
                // Yaw plus 180 turns the guard in front of the player to face back toward them.
                mob.moveTo(x, Math.max(level.getMinBuildHeight() + 1, y), z, player.getYRot() + 180F, 0F);
                mob.addTag("spore_provocation_guard");
                mob.setTarget(player);
                level.addFreshEntity(mob);
                spawned++;
            }
        }
        if (spawned > 0) {
            // A meta state of 4 selects the dormant form of the mind's display name.
            boolean dormant = hiveData.getMetaState(victimMindId) == 4;
            String victimName = MindIdentityManager.getContextualDisplayName(player.server, victimMindId, dormant);
            // Passing true shows the text on the action bar instead of in chat.
            player.displayClientMessage(Component.literal("§4[" + victimName + "] 你竟敢主动伤害我？很好……护卫，立刻让你清醒一点。")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
    }

    private static boolean isMindTarget(Entity victim) {
        if (victim instanceof HumanoidMindEntity) {
            return true;
        }
        if (victim instanceof Mob mob) {
            ResourceLocation rl = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
            // The proto type is matched by its full registry ID string.
            return rl != null && "spore:proto".equals(rl.toString());
        }
        return false;
    }
}

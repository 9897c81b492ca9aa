/*
 * Answers whether a player holds a protective bond with a mind, reading HiveWorldData from the
 * overworld of the player's server.
 */
package com.sx.sporeaimod;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class HivemindAIController {
    private HivemindAIController() {
    }

    public static boolean hasProtectiveBond(ServerPlayer player, UUID mindId) {
        return HiveWorldData.get(player.serverLevel().getServer().overworld()).hasProtectiveBond(mindId, player.getUUID());
    }
}

package com.sx.sporeaimod;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Finds minds by player, entity, name and short id, and names them for players. */
public final class MindIdentityManager {
    private MindIdentityManager() {
    }

    /** The player's active mind, or null when there is none or it is archived. */
    public static UUID resolveActiveMind(ServerPlayer player) {
        MinecraftServer server = player.serverLevel().getServer();
        UUID mindId = HiveWorldData.get(server.overworld()).getActiveMind(player.getUUID());
        return mindId == null || MultiMindWorldData.get(server.overworld()).isArchived(mindId) ? null : mindId;
    }

    /**
     * The first "@Name" or "@shortId" in the message that names a known mind, else null. Names are
     * matched as a prefix after "@", the longest first, because Chinese text has no space after a
     * name.
     */
    public static UUID findMentionedMind(MinecraftServer server, String message) {
        HiveWorldData data = HiveWorldData.get(server.overworld());
        for (int at = message.indexOf('@'); at >= 0; at = message.indexOf('@', at + 1)) {
            UUID best = null;
            int bestLength = 0;
            for (UUID mindId : data.getKnownMindIds()) {
                for (String label : new String[] {data.getMindName(mindId), shortId(mindId)}) {
                    if (label.length() > bestLength && message.regionMatches(true, at + 1, label, 0, label.length())) {
                        best = mindId;
                        bestLength = label.length();
                    }
                }
            }
            if (best != null) {
                return best;
            }
        }
        return null;
    }

    public static String shortId(UUID mindId) {
        return mindId.toString().substring(0, 8);
    }

    public static String getDisplayName(MinecraftServer server, UUID mindId) {
        String name = HiveWorldData.get(server.overworld()).getMindName(mindId);
        return name.isBlank() ? "心智#" + shortId(mindId) : name;
    }

    public static String getContextualDisplayName(MinecraftServer server, UUID mindId, boolean dormant) {
        String name = getDisplayName(server, mindId);
        return dormant ? name + "（休眠中）" : name;
    }

    /** The mind this entity carries; an entity with none gets a new mind, recorded at once. */
    public static UUID ensureMindId(Entity entity) {
        HiveWorldData data = HiveWorldData.get(entity.level().getServer().overworld());
        UUID mindId = data.getEntityMindId(entity.getUUID());
        if (mindId == null) {
            mindId = UUID.randomUUID();
            data.setEntityMindId(entity.getUUID(), mindId);
        }
        return mindId;
    }
}

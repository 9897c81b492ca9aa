/*
 * Handles ordinary server chat: it records which mind a player is addressing and, when the prompt
 * router marks a message as a ceasefire request, registers a one-sided stand-down with a ceasefire
 * service kept per server. onServerChat resolves the player's active mind and any mentioned mind,
 * routes the text, records attention, then picks an opponent through selectOpponent and reports
 * the service's answer through sendResult. Services are created lazily in an identity-keyed map,
 * and their Authority callbacks read config and overworld data on every call instead of holding
 * copies. The map is emptied on server start, and the clear methods forward cleanup only to a
 * service that already exists.
 */
package com.sx.sporeaimod;

import com.sx.sporeaimod.ai.AIActionCapability;
import com.sx.sporeaimod.ai.AIRequestRoute;
import com.sx.sporeaimod.ai.PromptRouteDecision;
import com.sx.sporeaimod.ai.PromptRouter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Routes player chat attention and one-side ceasefire wishes through the
 * authoritative mind-relation service.
 */
@EventBusSubscriber(modid = "spore_ai")
public final class MindRelationChatListener {
    /**
     * Keyed by server instance identity rather than equals. Only serviceFor adds entries, so the
     * clear methods do nothing for a server that has never handled a ceasefire request.
     */
    private static final Map<MinecraftServer, MindCeasefireService> CEASEFIRE_SERVICES = new IdentityHashMap<>();

    private MindRelationChatListener() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Drops services left over from any earlier server, so a new server starts with no pending
        // stand-downs.
        CEASEFIRE_SERVICES.clear();
    }

    /**
     * HIGHEST priority lets this listener see the message before lower-priority listeners on the
     * same bus.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerChat(ServerChatEvent event) {
        if (event == null || event.getPlayer() == null) {
            return;
        }

        ServerPlayer player = event.getPlayer();
        MinecraftServer server = player.serverLevel().getServer();
        if (server == null) {
            return;
        }

        String message = event.getMessage() == null ? "" : event.getMessage().getString();
        // The prefix is matched after trimming and lower-casing, so "  !SPORE help" is skipped but
        // "!spore" with no trailing space is not. Skipped messages record no attention and cannot
        // start a ceasefire.
        if (message.isBlank() || message.trim().toLowerCase(Locale.ROOT).startsWith("!spore ")) {
            return;
        }

        UUID activeMindId = MindIdentityManager.resolveActiveMind(player);
        UUID mentionedMindId = MindIdentityManager.findMentionedMind(server, message);
        // Only the second flag varies, and it is true exactly when the player has an active mind.
        // The other flags are fixed false, and an empty context list is passed.
        PromptRouteDecision decision = PromptRouter.route(new PromptRouter.RouteInput(
                false,
                activeMindId != null,
                false,
                message,
                List.of()
        ));
        boolean ceasefireRequested = decision.capabilities().contains(AIActionCapability.CEASEFIRE);

        // Attention follows the explicitly mentioned mind, then falls back to the active mind.
        // A ceasefire request always counts as attention toward the active mind.
        UUID attentionMindId = ceasefireRequested ? activeMindId : (mentionedMindId != null ? mentionedMindId : activeMindId);
        if (attentionMindId != null) {
            // A message counts as WISH only when it routes to ACTION and is not a ceasefire. A
            // ceasefire request, or any route other than ACTION, is recorded as CHAT.
            MindAttentionTracker.AttentionKind kind = decision.route() == AIRequestRoute.ACTION && !ceasefireRequested
                    ? MindAttentionTracker.AttentionKind.WISH
                    : MindAttentionTracker.AttentionKind.CHAT;
            MindAttentionTracker.global().record(player.getUUID(), attentionMindId, kind, player.serverLevel().getGameTime());
        }

        // Attention has already been recorded at this point. Only a ceasefire request from a
        // player with an active mind goes on to select an opponent.
        if (activeMindId == null || !ceasefireRequested) {
            return;
        }

        OpponentSelection selection = selectOpponent(server, activeMindId, message, mentionedMindId);
        // Ambiguity covers several name matches, several live conflicts, or a target that is the
        // player's own mind, and the player is asked to name the opponent.
        if (selection.ambiguous()) {
            player.sendSystemMessage(Component.literal("[心智关系] 你现在牵涉了不止一场冲突。请直接说出对方心智的名字，或用 @名字 / #短ID 指明。")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        if (selection.opponent() == null) {
            player.sendSystemMessage(Component.literal("[心智关系] 当前没有能对应到这句话的冲突对象。")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        // serviceFor creates this server's service on the first ceasefire request, so pending
        // stand-downs from different servers never mix.
        MindCeasefireService.Result result = serviceFor(server).registerStandDown(
                player.getUUID(),
                activeMindId,
                selection.opponent(),
                player.serverLevel().getGameTime()
        );
        sendResult(player, server, activeMindId, selection.opponent(), result);
    }

    /**
     * Looks the service up without creating one, so cleanup before any ceasefire request costs
     * nothing.
     */
    public static void clearMind(MinecraftServer server, UUID mindId) {
        MindCeasefireService service = server == null ? null : CEASEFIRE_SERVICES.get(server);
        if (service != null) {
            service.clearMind(mindId);
        }
    }

    public static void clearPlayer(MinecraftServer server, UUID playerId) {
        MindCeasefireService service = server == null ? null : CEASEFIRE_SERVICES.get(server);
        if (service != null) {
            service.clearPlayer(playerId);
        }
    }

    public static void clearServer(MinecraftServer server) {
        // Removing the entry before clearing means the next request for this server builds a fresh
        // service.
        MindCeasefireService service = server == null ? null : CEASEFIRE_SERVICES.remove(server);
        if (service != null) {
            service.clearAll();
        }
    }

    private static MindCeasefireService serviceFor(MinecraftServer server) {
        return CEASEFIRE_SERVICES.computeIfAbsent(server, MindRelationChatListener::createService);
    }

    private static MindCeasefireService createService(MinecraftServer server) {
        // Each callback queries live state: the enabled flag from config, the active mind from
        // HiveWorldData, and archive and relation data from MultiMindWorldData in the overworld.
        return new MindCeasefireService(new MindCeasefireService.Authority() {
            @Override
            public boolean enabled() {
                return MindConflictTuning.fromConfig().enabled();
            }

            @Override
            public UUID activeMindForPlayer(UUID playerId) {
                return HiveWorldData.get(server.overworld()).getActiveMind(playerId);
            }

            @Override
            public boolean archived(UUID mindId) {
                return MultiMindWorldData.get(server.overworld()).isArchived(mindId);
            }

            @Override
            public MindRelationState relationState(UUID firstMindId, UUID secondMindId) {
                MindRelationRecord relation = MultiMindWorldData.get(server.overworld())
                        .getRelation(firstMindId, secondMindId);
                // A pair with no stored relation record is reported as NEUTRAL.
                return relation == null ? MindRelationState.NEUTRAL : relation.state();
            }

            @Override
            public boolean applyMutualCeasefire(UUID firstMindId, UUID secondMindId, UUID actorPlayerId, long gameTime) {
                MindConflictTuning tuning = MindConflictTuning.fromConfig();
                if (!tuning.enabled()) {
                    return false;
                }
                MultiMindWorldData data = MultiMindWorldData.get(server.overworld());
                MindRelationRecord before = data.getRelation(firstMindId, secondMindId);
                // The event is applied only while the feature is enabled and the pair is currently
                // in CONFLICT.
                if (before == null || before.state() != MindRelationState.CONFLICT) {
                    return false;
                }
                boolean changed = data.applyRelationEvent(
                        new MindRelationEvent(MindRelationEvent.Type.MUTUAL_CEASEFIRE,
                                firstMindId, secondMindId, actorPlayerId, gameTime),
                        tuning
                );
                MindRelationRecord after = data.getRelation(firstMindId, secondMindId);
                // Returns true only when the event changed the data and the pair ended in TRUCE,
                // so a change that lands on any other state still reports false.
                return changed
                        && after != null
                        && after.state() == MindRelationState.TRUCE;
            }
        });
    }

    /**
     * An explicit mention wins. Otherwise the known minds are scanned for a display name or a
     * "#shortId" in the text, and with no such match the player's non-archived CONFLICT opponents
     * are used. An explicit or name-matched target is returned whether or not a conflict with it
     * exists.
     */
    private static OpponentSelection selectOpponent(MinecraftServer server,
                                                    UUID activeMindId,
                                                    String message,
                                                    UUID mentionedMindId) {
        HiveWorldData hiveData = HiveWorldData.get(server.overworld());
        MultiMindWorldData data = MultiMindWorldData.get(server.overworld());
        UUID explicitTarget = mentionedMindId;
        if (explicitTarget == null) {
            String lower = message == null ? "" : message.toLowerCase(Locale.ROOT);
            List<UUID> nameMatches = new ArrayList<>();
            for (UUID known : hiveData.getKnownMindIds()) {
                // The player's own mind is skipped here, so a name shared with it cannot make the
                // match ambiguous.
                if (known == null || known.equals(activeMindId)) {
                    continue;
                }
                String displayName = hiveData.getMindName(known);
                // && binds tighter than ||, so a "#shortId" match counts even when the display
                // name is blank. Name matching is a plain substring test, so a mind named "ash"
                // also matches "crash".
                if (!displayName.isBlank() && lower.contains(displayName.toLowerCase(Locale.ROOT))
                        || lower.contains("#" + MindIdentityManager.shortId(known).toLowerCase(Locale.ROOT))) {
                    nameMatches.add(known);
                }
            }
            // Two matches are ambiguous even if only one of them is in conflict with the active
            // mind.
            if (nameMatches.size() > 1) {
                return new OpponentSelection(null, true);
            }
            if (nameMatches.size() == 1) {
                explicitTarget = nameMatches.getFirst();
            }
        }
        if (explicitTarget != null) {
            // Only mentionedMindId can equal the active mind, since the name scan skips it; naming
            // yourself is treated as ambiguous.
            return explicitTarget.equals(activeMindId)
                    ? new OpponentSelection(null, true)
                    : new OpponentSelection(explicitTarget, false);
        }

        List<UUID> conflictOpponents = new ArrayList<>();
        for (MindRelationRecord relation : data.getRelationsFor(activeMindId)) {
            if (relation.state() != MindRelationState.CONFLICT) {
                continue;
            }
            UUID opponent = relation.firstMindId().equals(activeMindId)
                    ? relation.secondMindId()
                    : relation.firstMindId();
            if (!data.isArchived(opponent)) {
                conflictOpponents.add(opponent);
            }
        }
        conflictOpponents.sort((a, b) -> a.toString().compareTo(b.toString()));
        if (conflictOpponents.size() > 1) {
            return new OpponentSelection(null, true);
        }
        // With no live conflict the opponent is null and not ambiguous, which produces the "no
        // conflict object" message.
        return new OpponentSelection(conflictOpponents.isEmpty() ? null : conflictOpponents.getFirst(), false);
    }

    private static void sendResult(ServerPlayer player,
                                   MinecraftServer server,
                                   UUID activeMindId,
                                   UUID opponentMindId,
                                   MindCeasefireService.Result result) {
        String activeName = MindIdentityManager.getDisplayName(server, activeMindId);
        String opponentName = MindIdentityManager.getDisplayName(server, opponentMindId);
        // An exhaustive switch over the enum without default, so adding a Result constant will not
        // compile until it gets a case here.
        Component message = switch (result) {
            // The two-minute window in this text is not computed here; it is only wording.
            case ACCEPTED_ONE_SIDE -> Component.literal("[心智关系] " + activeName
                            + " 已登记停手，但 " + opponentName + " 也必须在两分钟内同意，战争才会真正结束。")
                    .withStyle(ChatFormatting.YELLOW);
            case TRUCE_STARTED -> Component.literal("[心智关系] 双方都已停手：" + activeName
                            + " 与 " + opponentName + " 进入停战期。")
                    .withStyle(ChatFormatting.GREEN);
            case NO_CONFLICT -> Component.literal("[心智关系] 这两个心智当前没有处于正式冲突中。")
                    .withStyle(ChatFormatting.GRAY);
            case AMBIGUOUS -> Component.literal("[心智关系] 无法确认要让哪一方停手，请明确指定冲突对象。")
                    .withStyle(ChatFormatting.YELLOW);
            case ARCHIVED -> Component.literal("[心智关系] 目标心智已归档，不能再登记新的停手动作。")
                    .withStyle(ChatFormatting.GRAY);
            case DISABLED -> Component.literal("[心智关系] 多心智关系系统当前已关闭。")
                    .withStyle(ChatFormatting.GRAY);
        };
        player.sendSystemMessage(message);
    }

    /**
     * The two fields are used in only three ways: opponent set for a chosen target, null with
     * ambiguous true, or null with ambiguous false for nothing found.
     */
    private record OpponentSelection(UUID opponent, boolean ambiguous) {
    }
}

package com.sx.sporeaimod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Collects one-sided stand-downs. A truce starts only when both minds of a conflict stand down
 * within two minutes of each other.
 */
public final class MindCeasefireService {
    /** Two minutes at 20 ticks per second. */
    private static final long STAND_DOWN_WINDOW_TICKS = 2400L;

    /** What the service reads and changes of the world, at call time. */
    public interface Authority {
        boolean enabled();

        UUID activeMindForPlayer(UUID playerId);

        boolean archived(UUID mindId);

        MindRelationState relationState(UUID firstMindId, UUID secondMindId);

        boolean applyMutualCeasefire(UUID firstMindId, UUID secondMindId, UUID actorPlayerId, long gameTime);
    }

    public enum Result { ACCEPTED_ONE_SIDE, TRUCE_STARTED, NO_CONFLICT, AMBIGUOUS, ARCHIVED, DISABLED }

    /** One mind's wish to stop fighting one opponent. */
    private record Side(UUID mindId, UUID opponentMindId) {
    }

    private record StandDown(UUID playerId, long gameTime) {
    }

    private final Authority authority;
    private final Map<Side, StandDown> pending = new HashMap<>();

    public MindCeasefireService(Authority authority) {
        this.authority = authority;
    }

    public Result registerStandDown(UUID playerId, UUID mindId, UUID opponentMindId, long gameTime) {
        if (!authority.enabled()) {
            return Result.DISABLED;
        }
        if (authority.archived(mindId) || authority.archived(opponentMindId)) {
            return Result.ARCHIVED;
        }
        // Only the player whose active mind this is may speak for it.
        if (mindId.equals(opponentMindId) || !mindId.equals(authority.activeMindForPlayer(playerId))) {
            return Result.AMBIGUOUS;
        }
        if (authority.relationState(mindId, opponentMindId) != MindRelationState.CONFLICT) {
            return Result.NO_CONFLICT;
        }
        Side otherSide = new Side(opponentMindId, mindId);
        StandDown other = pending.get(otherSide);
        if (other != null && gameTime - other.gameTime() <= STAND_DOWN_WINDOW_TICKS) {
            if (!authority.applyMutualCeasefire(mindId, opponentMindId, playerId, gameTime)) {
                return Result.NO_CONFLICT;
            }
            pending.remove(otherSide);
            pending.remove(new Side(mindId, opponentMindId));
            return Result.TRUCE_STARTED;
        }
        pending.put(new Side(mindId, opponentMindId), new StandDown(playerId, gameTime));
        return Result.ACCEPTED_ONE_SIDE;
    }

    public void clearMind(UUID mindId) {
        pending.keySet().removeIf(side -> side.mindId().equals(mindId) || side.opponentMindId().equals(mindId));
    }

    public void clearPlayer(UUID playerId) {
        pending.values().removeIf(standDown -> standDown.playerId().equals(playerId));
    }

    public void clearAll() {
        pending.clear();
    }
}

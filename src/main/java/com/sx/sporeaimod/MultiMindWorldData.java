/*
 * Holds saved relation records between minds, plus the set of archived minds, and keeps
 * MindRelationContextCache in step. applyRelationEvent is the only method here that changes a
 * relation. It works out the next state from the current one, stores the record under an
 * order-free key, calls setDirty() and rebuilds the prompt lines of both minds. load() runs the
 * same rebuild for every stored pair, so the cache matches the saved data from the first get().
 */
package com.sx.sporeaimod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Relations between minds, one record per unordered pair, and the archived minds. Kept on the
 * overworld.
 */
public final class MultiMindWorldData extends SavedData {
    private static final String DATA_NAME = "spore_ai_multi_mind";

    /** Only used to name the other mind in the relation facts. */
    private final MinecraftServer server;
    /**
     * Keyed by pairKey, so A–B and B–A share one record; insertion order sets the order of lines
     * in a mind's relation facts.
     */
    private final Map<Set<UUID>, MindRelationRecord> relations = new LinkedHashMap<>();
    /**
     * Minds are only added to this set; nothing in this class removes one.
     */
    private final Set<UUID> archived = new HashSet<>();

    private MultiMindWorldData(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Both factory lambdas capture this server, so a fresh instance and a loaded one can both name
     * minds.
     */
    public static MultiMindWorldData get(ServerLevel level) {
        MinecraftServer server = level.getServer();
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                () -> new MultiMindWorldData(server),
                (tag, registries) -> load(server, tag)), DATA_NAME);
    }

    public MindRelationRecord getRelation(UUID firstMindId, UUID secondMindId) {
        return relations.get(pairKey(firstMindId, secondMindId));
    }

    /**
     * Linear scan over all pairs; a self-pair matches once.
     */
    public List<MindRelationRecord> getRelationsFor(UUID mindId) {
        List<MindRelationRecord> result = new ArrayList<>();
        for (MindRelationRecord relation : relations.values()) {
            if (relation.firstMindId().equals(mindId) || relation.secondMindId().equals(mindId)) {
                result.add(relation);
            }
        }
        return result;
    }

    public boolean isArchived(UUID mindId) {
        return archived.contains(mindId);
    }

    /**
     * Calls setDirty() only when the mind was not archived before, so repeated calls trigger no
     * extra save.
     */
    public void archive(UUID mindId) {
        if (archived.add(mindId)) {
            setDirty();
        }
    }

    /**
     * A declared conflict moves any pair not already in CONFLICT into it; a mutual ceasefire moves
     * only a CONFLICT into TRUCE. Returns whether the relation changed.
     */
    public boolean applyRelationEvent(MindRelationEvent event, MindConflictTuning tuning) {
        if (!tuning.enabled()) {
            return false;
        }
        MindRelationRecord current = getRelation(event.firstMindId(), event.secondMindId());
        // A pair with no record counts as NEUTRAL, so a first declared conflict goes from NEUTRAL
        // to CONFLICT, and a ceasefire on such a pair changes nothing.
        MindRelationState from = current == null ? MindRelationState.NEUTRAL : current.state();
        MindRelationState to = switch (event.type()) {
            // Null means no change. Example: CONFLICT then MUTUAL_CEASEFIRE gives TRUCE, TRUCE
            // then CONFLICT_DECLARED gives CONFLICT again, and a second declaration on CONFLICT is
            // ignored.
            case CONFLICT_DECLARED -> from == MindRelationState.CONFLICT ? null : MindRelationState.CONFLICT;
            case MUTUAL_CEASEFIRE -> from == MindRelationState.CONFLICT ? MindRelationState.TRUCE : null;
        };
        if (to == null) {
            return false;
        }
        // The new record takes the event's id order and time, replacing the old record whole.
        relations.put(pairKey(event.firstMindId(), event.secondMindId()),
                new MindRelationRecord(event.firstMindId(), event.secondMindId(), to, event.gameTime()));
        setDirty();
        // Both minds are refreshed so each one sees the pair from its own side.
        refreshContext(event.firstMindId());
        refreshContext(event.secondMindId());
        return true;
    }

    /** Either order gives the same key; a mind paired with itself is a key too. */
    private static Set<UUID> pairKey(UUID firstMindId, UUID secondMindId) {
        // Set.copyOf drops the duplicate, so a self-pair becomes a one-element set.
        return Set.copyOf(List.of(firstMindId, secondMindId));
    }

    private void refreshContext(UUID mindId) {
        StringBuilder facts = new StringBuilder();
        for (MindRelationRecord relation : getRelationsFor(mindId)) {
            // In a self-pair both ids match, so the other mind is the mind itself.
            UUID other = relation.firstMindId().equals(mindId) ? relation.secondMindId() : relation.firstMindId();
            String state = switch (relation.state()) {
                case NEUTRAL -> "中立";
                case CONFLICT -> "正式冲突中";
                case TRUCE -> "停战期";
            };
            facts.append("- 与 ").append(MindIdentityManager.getDisplayName(server, other)).append("：").append(state).append('\n');
        }
        // strip() removes the trailing newline left by the last appended line.
        MindRelationContextCache.put(mindId, facts.toString().strip());
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag relationList = new ListTag();
        for (MindRelationRecord relation : relations.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("first", relation.firstMindId());
            entry.putUUID("second", relation.secondMindId());
            // The state is saved by enum name, so renaming a MindRelationState constant makes
            // valueOf in load() throw for pairs saved earlier.
            entry.putString("state", relation.state().name());
            entry.putLong("changedAt", relation.changedAt());
            relationList.add(entry);
        }
        tag.put("relations", relationList);
        // Archived ids are stored as one comma-joined string; load() splits it and skips empty
        // pieces.
        tag.putString("archived", String.join(",", archived.stream().map(UUID::toString).toList()));
        return tag;
    }

    private static MultiMindWorldData load(MinecraftServer server, CompoundTag tag) {
        MultiMindWorldData data = new MultiMindWorldData(server);
        ListTag relationList = tag.getList("relations", Tag.TAG_COMPOUND);
        for (int i = 0; i < relationList.size(); i++) {
            CompoundTag entry = relationList.getCompound(i);
            MindRelationRecord relation = new MindRelationRecord(entry.getUUID("first"), entry.getUUID("second"),
                    MindRelationState.valueOf(entry.getString("state")), entry.getLong("changedAt"));
            // Re-keyed with pairKey, so two saved entries for the same pair, in either order,
            // leave only the last one read.
            data.relations.put(pairKey(relation.firstMindId(), relation.secondMindId()), relation);
        }
        for (String mindId : tag.getString("archived").split(",")) {
            if (!mindId.isEmpty()) {
                data.archived.add(UUID.fromString(mindId));
            }
        }
        // The cache is filled from loaded data too, not only on later changes.
        for (MindRelationRecord relation : data.relations.values()) {
            // A mind in several pairs is rebuilt once per pair; each rebuild scans every relation,
            // so the final text is the same.
            data.refreshContext(relation.firstMindId());
            data.refreshContext(relation.secondMindId());
        }
        return data;
    }
}

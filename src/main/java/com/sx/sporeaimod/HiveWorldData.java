/*
 * Stores mind bookkeeping as saved world data, keyed by UUID: player to active mind, entity to
 * carried mind, and one record per mind. Each record holds a name, a hibernation time, a dormancy
 * flag, a meta-state number and a set of bonded players. Setters create the mind's record through
 * mind() and call setDirty() so the change is written on the next save. Getters go through
 * existing() and leave the map unchanged. save() writes each map as an NBT list, and load()
 * rebuilds them, reading the minds list first.
 */
package com.sx.sporeaimod;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-world state of the minds, kept on the overworld: each player's active mind, each mind's name
 * and condition, and which mind each entity carries.
 */
public final class HiveWorldData extends SavedData {
    /**
     * Key in the level's data storage; get() uses it both to load saved data and to create a new
     * instance.
     */
    private static final String DATA_NAME = "spore_ai_hive";

    /**
     * Player UUID to that player's active mind UUID.
     */
    private final Map<UUID, UUID> activeMinds = new HashMap<>();
    /**
     * Entity UUID to the mind UUID it carries; nothing stops several entities from sharing one
     * mind.
     */
    private final Map<UUID, UUID> entityMinds = new HashMap<>();
    /**
     * Insertion-ordered, so getKnownMindIds and save() walk minds in the order they were first
     * recorded, and load() keeps that order.
     */
    private final Map<UUID, MindState> minds = new LinkedHashMap<>();

    /** Every mind that has a record is known; a new one starts with a blank name. */
    private static final class MindState {
        private String name = "";
        private long hibernationUntil;
        private boolean mindGirlDormant;
        private int metaState;
        private final Set<UUID> bondedPlayers = new HashSet<>();
    }

    /**
     * Shared fallback for reads of unknown minds; every write goes through mind(), so its default
     * fields are never changed.
     */
    private static final MindState NONE = new MindState();

    /**
     * The data is per level; every caller shown here passes the overworld, so all dimensions share
     * one record. computeIfAbsent loads the saved copy or creates a blank one on first use.
     */
    public static HiveWorldData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(HiveWorldData::new, (tag, registries) -> load(tag)), DATA_NAME);
    }

    private MindState mind(UUID mindId) {
        // Creates and stores the record on first touch, so any setter makes the mind known, even
        // one that stores a default value.
        return minds.computeIfAbsent(mindId, id -> new MindState());
    }

    /** Read-only: an unknown mind reads as a new one without being recorded. */
    private MindState existing(UUID mindId) {
        return minds.getOrDefault(mindId, NONE);
    }

    public UUID getActiveMind(UUID playerId) {
        return activeMinds.get(playerId);
    }

    public void setActiveMind(UUID playerId, UUID mindId) {
        activeMinds.put(playerId, mindId);
        // Makes the mind known, so it shows up in getKnownMindIds, which findMentionedMind scans.
        mind(mindId);
        setDirty();
    }

    public UUID getEntityMindId(UUID entityId) {
        return entityMinds.get(entityId);
    }

    public void setEntityMindId(UUID entityId, UUID mindId) {
        entityMinds.put(entityId, mindId);
        mind(mindId);
        setDirty();
    }

    public Set<UUID> getKnownMindIds() {
        return Collections.unmodifiableSet(minds.keySet());
    }

    public String getMindName(UUID mindId) {
        return existing(mindId).name;
    }

    public void setMindName(UUID mindId, String name) {
        // Null is stored as an empty name, so getMindName never returns null.
        mind(mindId).name = name == null ? "" : name;
        setDirty();
    }

    public long getHibernationUntil(UUID mindId) {
        return existing(mindId).hibernationUntil;
    }

    public void setHibernationUntil(UUID mindId, long gameTime) {
        mind(mindId).hibernationUntil = gameTime;
        setDirty();
    }

    public boolean isMindGirlDormant(UUID mindId) {
        return existing(mindId).mindGirlDormant;
    }

    public void setMindGirlDormant(UUID mindId, boolean dormant) {
        mind(mindId).mindGirlDormant = dormant;
        setDirty();
    }

    public int getMetaState(UUID mindId) {
        return existing(mindId).metaState;
    }

    public void setMetaState(UUID mindId, int metaState) {
        mind(mindId).metaState = metaState;
        setDirty();
    }

    public boolean hasProtectiveBond(UUID mindId, UUID playerId) {
        return existing(mindId).bondedPlayers.contains(playerId);
    }

    /**
     * Removing a bond still goes through mind(), so unbonding an unknown mind creates its record.
     */
    public void setProtectiveBond(UUID mindId, UUID playerId, boolean bonded) {
        if (bonded) {
            mind(mindId).bondedPlayers.add(playerId);
        } else {
            mind(mindId).bondedPlayers.remove(playerId);
        }
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each pair becomes a compound with the key under keyName and the mind under "mind";
        // load() reads these same names back.
        tag.put("activeMinds", pairs(activeMinds, "player"));
        tag.put("entityMinds", pairs(entityMinds, "entity"));
        ListTag mindList = new ListTag();
        minds.forEach((mindId, state) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("mind", mindId);
            entry.putString("name", state.name);
            entry.putLong("hibernationUntil", state.hibernationUntil);
            entry.putBoolean("mindGirlDormant", state.mindGirlDormant);
            entry.putInt("metaState", state.metaState);
            // Bonds are written as one comma-joined string of UUIDs rather than a list tag; the
            // set's iteration order decides their order.
            entry.putString("bonds", String.join(",", state.bondedPlayers.stream().map(UUID::toString).toList()));
            mindList.add(entry);
        });
        tag.put("minds", mindList);
        return tag;
    }

    private static ListTag pairs(Map<UUID, UUID> map, String keyName) {
        ListTag list = new ListTag();
        map.forEach((key, mindId) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID(keyName, key);
            entry.putUUID("mind", mindId);
            list.add(entry);
        });
        return list;
    }

    /**
     * Rebuilds an instance from the layout save() writes; missing lists read as empty, so data
     * saved without them still loads.
     */
    private static HiveWorldData load(CompoundTag tag) {
        HiveWorldData data = new HiveWorldData();
        ListTag mindList = tag.getList("minds", Tag.TAG_COMPOUND);
        for (int i = 0; i < mindList.size(); i++) {
            CompoundTag entry = mindList.getCompound(i);
            MindState state = data.mind(entry.getUUID("mind"));
            state.name = entry.getString("name");
            state.hibernationUntil = entry.getLong("hibernationUntil");
            state.mindGirlDormant = entry.getBoolean("mindGirlDormant");
            state.metaState = entry.getInt("metaState");
            // A mind without bonds splits into a single empty piece, and that piece is skipped
            // before UUID.fromString.
            for (String playerId : entry.getString("bonds").split(",")) {
                if (!playerId.isEmpty()) {
                    state.bondedPlayers.add(UUID.fromString(playerId));
                }
            }
        }
        ListTag active = tag.getList("activeMinds", Tag.TAG_COMPOUND);
        for (int i = 0; i < active.size(); i++) {
            // If the same player appears twice, the later entry overwrites the earlier one.
            data.activeMinds.put(active.getCompound(i).getUUID("player"), active.getCompound(i).getUUID("mind"));
        }
        ListTag entities = tag.getList("entityMinds", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            data.entityMinds.put(entities.getCompound(i).getUUID("entity"), entities.getCompound(i).getUUID("mind"));
        }
        return data;
    }
}

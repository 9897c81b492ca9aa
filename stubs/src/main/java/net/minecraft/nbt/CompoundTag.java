// Stand-in for Minecraft 1.21.1's CompoundTag: named values kept in memory; a missing key reads
// as zero, false, "" or empty, as in the real one.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Tag value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public long getLong(String key) {
        return values.get(key) instanceof Long value ? value : 0L;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public UUID getUUID(String key) {
        return (UUID) values.get(key);
    }

    public ListTag getList(String key, int elementType) {
        // elementType is ignored in this stub; Minecraft's getList returns an empty list when a
        // non-empty stored list holds another tag type.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }
}

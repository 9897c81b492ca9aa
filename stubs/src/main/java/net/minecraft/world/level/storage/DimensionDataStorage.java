// Stand-in for Minecraft 1.21.1's DimensionDataStorage: keeps saved data in memory, by name.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        // Looked up and stored in two steps, so one data's constructor may ask for another.
        SavedData data = cache.get(name);
        if (data == null) {
            data = factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }
}

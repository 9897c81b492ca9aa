package com.sx.sporeaimod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The spore units a mind may know of. Built once, on first use, after the entity types are
 * registered: the official entries are merged in, then the ids are normalized.
 */
public final class SporeEntityCatalog {
    private static List<SporeUnitProfile> profiles;

    private SporeEntityCatalog() {
    }

    public static final class SporeUnitProfile {
        public String id;
        public String name;
        public String tags;
        public String description;

        public SporeUnitProfile(String id, String name, String tags, String description) {
            this.id = id;
            this.name = name;
            this.tags = tags;
            this.description = description;
        }
    }

    public record AiCatalogSelection(String text, int count) {
    }

    private static synchronized List<SporeUnitProfile> profiles() {
        if (profiles == null) {
            List<SporeUnitProfile> built = new ArrayList<>();
            SporeOfficialBestiary.mergeInto(built);
            SporeBestiaryCompatibility.normalize(built);
            profiles = List.copyOf(built);
        }
        return profiles;
    }

    /**
     * Up to limit units, one line each; the units whose id or name occurs in the query come first.
     */
    public static AiCatalogSelection selectAiCatalog(String query, int limit) {
        if (limit <= 0) {
            return new AiCatalogSelection("", 0);
        }
        String lowerQuery = query == null ? "" : query.toLowerCase(Locale.ROOT);
        List<SporeUnitProfile> mentioned = new ArrayList<>();
        List<SporeUnitProfile> others = new ArrayList<>();
        for (SporeUnitProfile profile : profiles()) {
            boolean named = lowerQuery.contains(profile.id.toLowerCase(Locale.ROOT))
                    || !profile.name.isBlank() && lowerQuery.contains(profile.name.toLowerCase(Locale.ROOT));
            (named ? mentioned : others).add(profile);
        }
        mentioned.addAll(others);
        List<SporeUnitProfile> chosen = mentioned.subList(0, Math.min(limit, mentioned.size()));
        StringBuilder text = new StringBuilder();
        for (SporeUnitProfile profile : chosen) {
            text.append("- ").append(profile.id).append("｜").append(profile.name).append("｜")
                    .append(profile.tags).append("｜").append(profile.description.strip()).append('\n');
        }
        return new AiCatalogSelection(text.toString().strip(), chosen.size());
    }
}

/*
 * Checks how the spore unit catalog is picked for prompts, how the official bestiary is merged
 * into a unit list, and how ids are canonicalized while the allowed-summons list is rebuilt.
 * ALLOWED_SUMMONS is static config that normalize rewrites, so it is emptied after each test.
 */
package com.sx.sporeaimod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class SporeEntityCatalogTest {
    @AfterEach
    void restoreSummons() {
        HiveConfig.ALLOWED_SUMMONS.set(List.of());
    }

    private static SporeEntityCatalog.SporeUnitProfile unit(String id, String tags) {
        // Every test profile has the category "自定义" and an empty last field; only the id and tags
        // vary.
        return new SporeEntityCatalog.SporeUnitProfile(id, "自定义", tags, "");
    }

    private static List<String> ids(List<SporeEntityCatalog.SporeUnitProfile> units) {
        // Keeps null entries as null so the merge test can check they survive.
        return units.stream().map(unit -> unit == null ? null : unit.id).toList();
    }

    @Test
    void theCatalogListsTheNamedUnitFirstAndReachesThePrompt() throws IOException {
        try (StandInServer s = StandInServer.start()) {
            // With a limit of 3 the selection holds three one-line entries, with the named unit
            // first.
            SporeEntityCatalog.AiCatalogSelection selection = SporeEntityCatalog.selectAiCatalog("召唤 spore:sieger", 3);
            assertEquals(3, selection.count());
            assertEquals(3, selection.text().lines().count());
            assertTrue(selection.text().startsWith("- spore:sieger｜Sieger（攻城者）｜Calamity/"));
            // A limit of 0 gives an empty text and a count of 0.
            assertEquals(new SporeEntityCatalog.AiCatalogSelection("", 0), SporeEntityCatalog.selectAiCatalog("spore:sieger", 0));
            s.handle("mind Ash alice");
            // The same catalog text reaches the model under its heading in the user message.
            s.handle("ask alice 召唤 spore:sieger");
            assertTrue(s.llm().received().getLast().userMessage().contains("【可召唤的孢子单位目录】\n- spore:sieger｜"));
        }
    }

    @Test
    void mergeFillsGapsOnceAndForcesCalamityEntries() {
        List<SporeEntityCatalog.SporeUnitProfile> units = new ArrayList<>(Arrays.asList(
                unit("Spore:Inf_Husk", "Mine"), unit("Spore:Sieger", "Mine"), null, unit("spore:SIEGER", "Mine")));
        // Merging twice must change nothing the second time.
        SporeOfficialBestiary.mergeInto(units);
        SporeOfficialBestiary.mergeInto(units);
        List<String> ids = ids(units);
        // The first entry keeps its place and casing, while the sieger entries differing only by
        // case become one canonical lower-case entry.
        assertEquals("Spore:Inf_Husk", ids.getFirst());
        assertEquals(1, ids.stream().filter("spore:inf_husk"::equalsIgnoreCase).count());
        assertEquals(1, ids.stream().filter("spore:sieger"::equalsIgnoreCase).count());
        // A missing official unit is added once.
        assertEquals(1, ids.stream().filter("spore:griefer"::equals).count());
        // The nine Calamity ids always end the list in this fixed order.
        assertEquals(List.of("spore:sieger", "spore:howitzer", "spore:stahl", "spore:hohlfresser", "spore:gazenbreacher",
                "spore:kraken", "spore:leviathan", "spore:hindenburg", "spore:verfall"), ids.subList(ids.size() - 9, ids.size()));
        assertTrue(ids.contains(null));
    }

    @Test
    void normalizeCanonicalizesIdsAndRebuildsTheSummonList() throws IOException {
        StandInServer.start().close();
        assertEquals("spore:verfall", SporeBestiaryCompatibility.canonicalizeId("Spore:VerfallDrache"));
        assertEquals("spore:kraken", SporeBestiaryCompatibility.canonicalizeId("spore:grakensenker"));
        assertEquals("spore:stahl", SporeBestiaryCompatibility.canonicalizeId("spore:stahlmorder"));
        // An unknown id comes back unchanged, case and trailing space kept, and null gives "".
        assertEquals("Custom:Thing ", SporeBestiaryCompatibility.canonicalizeId("Custom:Thing "));
        assertEquals("", SporeBestiaryCompatibility.canonicalizeId(null));

        // The alias and the upper-case form both canonicalize to spore:kraken and become one
        // entry, and the blank entry is dropped.
        HiveConfig.ALLOWED_SUMMONS.set(List.of(" spore:grakensenker ", "SPORE:KRAKEN", "", "custom:thing"));
        List<SporeEntityCatalog.SporeUnitProfile> units = new ArrayList<>(List.of(
                unit("spore:verfalldrache", "Calamity/空中"), unit("spore:griefer", "Evolved/骚扰"),
                unit("spore:scent", "Utility Abnormal/支援"), unit("spore:phayres", "Evolved/空中")));
        SporeBestiaryCompatibility.normalize(units);
        assertEquals(List.of("spore:verfall", "spore:griefer", "spore:scent", "spore:phayres"), ids(units));
        // Of the four units, only verfall and griefer are added after the configured ids; scent
        // and phayres are not.
        assertEquals(List.of("spore:kraken", "custom:thing", "spore:verfall", "spore:griefer"), HiveConfig.ALLOWED_SUMMONS.get());

        List<SporeEntityCatalog.SporeUnitProfile> empty = new ArrayList<>();
        SporeBestiaryCompatibility.normalize(empty);
        // Even an empty list gets spore:verfall.
        assertEquals(List.of("spore:verfall"), ids(empty));
    }
}

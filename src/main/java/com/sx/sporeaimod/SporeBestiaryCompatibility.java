/*
 * Normalizes the unit catalog in place and then updates the allowed-summons config. Alias IDs are
 * rewritten to canonical ones, a profile for spore:verfall is appended when that entity type is
 * registered and absent, and registered catalog units whose tags start with a deployable tier are
 * merged into the summons list. Canonicalization runs first, so an alias and its canonical form
 * are never counted as two units.
 */
package com.sx.sporeaimod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * 规范化孢子单位目录中的 ID，补入缺失的已注册单位，并把可部署单位并入可召唤清单。
 */
public final class SporeBestiaryCompatibility {
    private SporeBestiaryCompatibility() {
    }

    public static void normalize(List<SporeEntityCatalog.SporeUnitProfile> target) {
        if (target == null) {
            return;
        }
        
        // 0. 统一兼容旧 / 别名 ID。
        for (SporeEntityCatalog.SporeUnitProfile profile : target) {
            if (profile != null && profile.id != null && !profile.id.isBlank()) {
                // Only the three known aliases are rewritten. Any other ID keeps its original
                // case, because canonicalizeId lower-cases only for matching.
                profile.id = canonicalizeId(profile.id);
            }
        }

        // 1. 注入缺失的核心单位
        Set<String> existing = new HashSet<>();
        for (SporeEntityCatalog.SporeUnitProfile profile : target) {
            if (profile != null && profile.id != null) {
                existing.add(profile.id.toLowerCase(Locale.ROOT));
            }
        }

        // 仅当该 ID 已注册且目录中尚未存在时才补入。
        if (isRegistered("spore:verfall") && existing.add("spore:verfall")) {
            target.add(new SporeEntityCatalog.SporeUnitProfile(
                    "spore:verfall", "朽翼魔（Verfalldrache）", 
                    "Calamity/空中/远程/机动/Omega", 
                    "官方 Wiki：空中灾厄，主要进行远程攻击，拥有尸焦油、电击和音波三种头部攻击；完整双翼时可以飞行并围绕目标盘旋。官方 ID 为 spore:verfall。"));
        }
        
        // 2. 把官方准入的单位并入可召唤清单（非破坏性：仅合并，不删减已有手动白名单项）。
        ensureOfficialCombatSummons(target);
    }

    private static void ensureOfficialCombatSummons(List<SporeEntityCatalog.SporeUnitProfile> target) {
        if (HiveConfig.ALLOWED_SUMMONS == null) {
            return;
        }
        List<String> merged = new ArrayList<>();
        // 先保留玩家原有配置，再追加目录中已注册的可部署单位。
        for (String id : HiveConfig.ALLOWED_SUMMONS.get()) {
            if (id == null || id.isBlank()) {
                continue;
            }
            String canonicalId = canonicalizeId(id.trim());
            if (!containsIgnoreCase(merged, canonicalId)) {
                merged.add(canonicalId);
            }
        }
        for (SporeEntityCatalog.SporeUnitProfile profile : target) {
            // Catalog units must be registered to be added, but manually configured entries stay
            // even when unregistered.
            if (profile == null || profile.id == null || profile.tags == null || !isRegistered(profile.id)) {
                continue;
            }
            if (isOfficialDeployableTier(profile.tags) && !containsIgnoreCase(merged, profile.id)) {
                merged.add(profile.id);
            }
        }
        HiveConfig.ALLOWED_SUMMONS.set(merged);
    }

    private static boolean isOfficialDeployableTier(String tags) {
        // The tier is the leading slash-separated segment of the tags; "Calamity/空中/远程/机动/Omega"
        // lower-cases to match "calamity/".
        String t = tags.toLowerCase(Locale.ROOT);
        // 侵染性以上（含灾厄）层级均视为可部署。
        return t.startsWith("infected/")
                || t.startsWith("evolved/")
                || t.startsWith("hyper evolved/")
                || t.startsWith("experiment/")
                || t.startsWith("combat abnormal/")
                || t.startsWith("calamity/");
    }

    private static boolean containsIgnoreCase(List<String> values, String wanted) {
        for (String value : values) {
            if (value.equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    public static String canonicalizeId(String id) {
        // Null yields an empty string rather than null.
        if (id == null) {
            return "";
        }
        // 只收敛已知别名，尽量不要把手填的冷门自定义 namespace 一巴掌拍平。
        return switch (id.toLowerCase(Locale.ROOT)) {
            case "spore:verfalldrache" -> "spore:verfall";
            case "spore:grakensenker" -> "spore:kraken";
            case "spore:stahlmorder" -> "spore:stahl";
            default -> id;
        };
    }

    private static boolean isRegistered(String id) {
        // tryParse returns null for a malformed ID, so such IDs count as unregistered instead of
        // throwing.
        ResourceLocation loc = ResourceLocation.tryParse(id);
        return loc != null && BuiltInRegistries.ENTITY_TYPE.containsKey(loc);
    }
}

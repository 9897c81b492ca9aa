/*
 * Declares the mod's common settings on one shared ModConfigSpec builder: the AI switch, the
 * provider preset with its endpoint, key and model, a list of allowed summons, and two switches
 * for mind behaviour and mind relations.
 */
package com.sx.sporeaimod;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common config of the mod. Values are read at call time, so a change takes effect at once.
 */
public final class HiveConfig {
    public enum AIProviderPreset { AUTO, CUSTOM, DEEPSEEK, ZHIPU_GLM, VOLCENGINE_DOUBAO, OPENAI, GOOGLE_GEMINI, ALIBABA_QWEN }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLE_AI = BUILDER
            .define("enableAi", true);
    public static final ModConfigSpec.EnumValue<AIProviderPreset> AI_PROVIDER_PRESET = BUILDER
            .comment("AUTO 按 apiUrl 的域名识别服务商；CUSTOM 使用 apiUrl 与 model；其余预设使用自带地址与模型。")
            .defineEnum("aiProviderPreset", AIProviderPreset.AUTO);
    public static final ModConfigSpec.ConfigValue<String> API_URL = BUILDER
            .define("apiUrl", "https://api.deepseek.com/chat/completions");
    public static final ModConfigSpec.ConfigValue<String> API_KEY = BUILDER
            .define("apiKey", "");
    public static final ModConfigSpec.ConfigValue<String> MODEL = BUILDER
            .define("model", "deepseek-chat");
    /**
     * Each entry is only checked to be a String; the supplier gives the starting value for a newly
     * added entry.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOWED_SUMMONS = BUILDER
            .defineListAllowEmpty("allowedSummons", List.of(), () -> "", value -> value instanceof String);
    public static final ModConfigSpec.BooleanValue MIND_GIRL_HOSTILE_BELOW_THRESHOLD = BUILDER
            .define("mindGirlHostileBelowThreshold", true);
    public static final ModConfigSpec.BooleanValue ENABLE_MIND_RELATIONS = BUILDER
            .define("enableMindRelations", true);

    /**
     * build() runs after every define call above, so SPEC holds all of them; SporeAIMod registers
     * SPEC as the COMMON config.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private HiveConfig() {
    }
}

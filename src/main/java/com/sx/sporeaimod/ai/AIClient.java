/*
 * Routes a prompt for an optional mind id to one of four provider clients and returns the model's
 * reply after a guard checks it. ask builds a global target from config, lets the installed
 * provider resolver override it per mind, and picks a client by preset name or URL host. It then
 * applies the per-mind request profile, appends cached relation facts and runs catalog-aware
 * preparation. It wraps the prompt with the wish-intent guard before the call and sanitizes the
 * reply after it. The two resolvers are volatile static state that the install methods can swap at
 * runtime and that can be reset from the routing registry.
 */
package com.sx.sporeaimod.ai;

import com.sx.sporeaimod.HiveConfig;
import com.sx.sporeaimod.MindRelationContextCache;
import com.sx.sporeaimod.SporeEntityCatalog;
import com.sx.sporeaimod.ai.providers.DeepSeekProvider;
import com.sx.sporeaimod.ai.providers.OpenAICompatibleProvider;
import com.sx.sporeaimod.ai.providers.VolcengineProvider;
import com.sx.sporeaimod.ai.providers.ZhipuProvider;

import java.net.URI;
import java.util.Locale;
import java.util.UUID;

public final class AIClient {
    /**
     * One instance per client kind, reused by every call; selectProvider and detectProvider only
     * ever return these four references.
     */
    private static final AIProvider DEEPSEEK = new DeepSeekProvider();
    private static final AIProvider ZHIPU = new ZhipuProvider();
    private static final AIProvider VOLCENGINE = new VolcengineProvider();
    private static final AIProvider OPENAI_COMPATIBLE = new OpenAICompatibleProvider();
    private static final MindAIRoutingRegistry ROUTING_REGISTRY = MindAIRoutingRegistry.global();
    /**
     * Volatile so a resolver installed on another thread is seen by the next ask; installs replace
     * the whole resolver rather than changing it in place.
     */
    private static volatile MindAIProviderResolver mindProviderResolver =
            new MindAIProviderResolver(ROUTING_REGISTRY.providerPolicy());
    private static volatile MindAIRequestProfileResolver mindRequestProfileResolver =
            new MindAIRequestProfileResolver(ROUTING_REGISTRY.requestProfilePolicy());

    private AIClient() {
    }

    public static MindAIRoutingRegistry routingRegistry() {
        return ROUTING_REGISTRY;
    }

    /**
     * Replaces the per-mind provider resolver for every later ask until
     * restoreRoutingRegistryPolicies runs.
     */
    public static void installMindProviderPolicy(MindAIProviderPolicy policy) {
        mindProviderResolver = new MindAIProviderResolver(policy);
    }

    public static void installMindRequestProfilePolicy(MindAIRequestProfilePolicy policy) {
        mindRequestProfileResolver = new MindAIRequestProfileResolver(policy);
    }

    /**
     * Rebuilds both resolvers from the registry's current policies, discarding any installed
     * override.
     */
    public static void restoreRoutingRegistryPolicies() {
        mindProviderResolver = new MindAIProviderResolver(ROUTING_REGISTRY.providerPolicy());
        mindRequestProfileResolver = new MindAIRequestProfileResolver(ROUTING_REGISTRY.requestProfilePolicy());
    }

    /**
     * Overload with no mind id, the ACTION route, default max tokens and zero for the other three
     * numeric options.
     */
    public static String ask(String prompt) {
        return ask(null, prompt, new AIRequestOptions(AIRequestRoute.ACTION, AIRequestPreparation.DEFAULT_MAX_TOKENS, 0, 0, 0));
    }

    public static String ask(String prompt, AIRequestOptions options) {
        return ask(null, prompt, options);
    }

    public static String ask(UUID mindId, String prompt, AIRequestOptions options) {
        // With AI disabled in config this returns an empty string and no provider is contacted.
        if (!HiveConfig.ENABLE_AI.get()) {
            return "";
        }
        AIProviderTarget globalTarget = currentGlobalTarget();
        AIProviderTarget target = mindProviderResolver.resolve(mindId, globalTarget);
        // The client is chosen from the resolved target, not the global one, so a per-mind preset
        // or URL also changes which client class handles the call.
        AIProvider provider = selectProvider(target.providerPreset(), target.apiUrl());
        // Null options fall back to the same defaults as the one-argument overload.
        AIRequestOptions baseOptions = options == null
                ? new AIRequestOptions(AIRequestRoute.ACTION, AIRequestPreparation.DEFAULT_MAX_TOKENS, 0, 0, 0)
                : options;
        AIRequestOptions safeOptions = mindRequestProfileResolver.resolve(mindId, baseOptions);
        String relationFacts = MindRelationContextCache.get(mindId);
        String basePrompt = prompt == null ? "" : prompt;
        // Facts are appended under a header only when non-blank, so a mind with no cached facts
        // sends the prompt unchanged; this relies on the cache returning a non-null string.
        String contextualPrompt = relationFacts.isBlank()
                ? basePrompt
                : basePrompt + "\n\n【当前多心智关系事实】\n" + relationFacts;
        // The lookup selects up to limit catalog entries for the query and reports their text and
        // count; the prepared options, not safeOptions, are what the provider receives.
        AIRequestPreparation.Prepared prepared = AIRequestPreparation.prepare(contextualPrompt, safeOptions, (query, limit) -> {
            SporeEntityCatalog.AiCatalogSelection selection = SporeEntityCatalog.selectAiCatalog(query, limit);
            return new AIRequestPreparation.CatalogResult(selection.text(), selection.count());
        });
        String guardedPrompt = WishIntentGuard.augmentPrompt(prepared.prompt());
        String response = provider.ask(target.apiUrl(), target.apiKey(), target.model(), systemPrompt(), guardedPrompt, prepared.options());
        // The same guarded prompt goes to sanitize, so the reply is checked against what the model
        // was actually asked.
        return WishIntentGuard.sanitize(guardedPrompt, response);
    }

    /**
     * Named presets replace the configured URL and model with built-in values, while CUSTOM and
     * AUTO keep the configured ones; the key always comes from config.
     */
    private static AIProviderTarget currentGlobalTarget() {
        HiveConfig.AIProviderPreset preset = HiveConfig.AI_PROVIDER_PRESET.get();
        String apiUrl = HiveConfig.API_URL.get();
        String model = HiveConfig.MODEL.get();
        if (preset != HiveConfig.AIProviderPreset.CUSTOM && preset != HiveConfig.AIProviderPreset.AUTO) {
            apiUrl = presetUrl(preset);
            model = presetModel(preset);
        }
        return new AIProviderTarget(preset.name(), apiUrl, HiveConfig.API_KEY.get(), model);
    }

    /**
     * Names are trimmed and upper-cased, so " custom " becomes CUSTOM and gets the generic
     * compatible client; null, blank, AUTO or any unrecognised name falls through to host
     * detection.
     */
    private static AIProvider selectProvider(String presetName, String apiUrl) {
        String normalized = presetName == null ? "" : presetName.trim().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "DEEPSEEK" -> DEEPSEEK;
            case "ZHIPU", "ZHIPU_GLM" -> ZHIPU;
            case "VOLCENGINE", "VOLCENGINE_DOUBAO", "DOUBAO" -> VOLCENGINE;
            case "OPENAI", "GOOGLE_GEMINI", "GEMINI", "ALIBABA_QWEN", "QWEN", "CUSTOM" -> OPENAI_COMPATIBLE;
            case "AUTO", "" -> detectProvider(apiUrl);
            default -> detectProvider(apiUrl);
        };
    }

    /**
     * Hosts are checked in a fixed order, and a blank URL or one whose host matches no fragment
     * gets the generic compatible client instead of failing.
     */
    private static AIProvider detectProvider(String apiUrl) {
        if (isHost(apiUrl, "deepseek")) {
            return DEEPSEEK;
        }
        if (isHost(apiUrl, "bigmodel.cn")) {
            return ZHIPU;
        }
        if (isHost(apiUrl, "volces.com") || isHost(apiUrl, "volcengine.com")) {
            return VOLCENGINE;
        }
        return OPENAI_COMPATIBLE;
    }

    /**
     * Only named presets reach this from currentGlobalTarget, but the switch must cover every
     * constant, so AUTO and CUSTOM return the configured URL.
     */
    private static String presetUrl(HiveConfig.AIProviderPreset preset) {
        return switch (preset) {
            case DEEPSEEK -> "https://api.deepseek.com/chat/completions";
            case ZHIPU_GLM -> "https://open.bigmodel.cn/api/paas/v4/chat/completions";
            case VOLCENGINE_DOUBAO -> "https://ark.cn-beijing.volces.com/api/v3";
            case OPENAI -> "https://api.openai.com/v1/chat/completions";
            case GOOGLE_GEMINI -> "https://generativelanguage.googleapis.com/v1beta/openai/chat/completions";
            case ALIBABA_QWEN -> "https://dashscope.aliyuncs.com/compatible-mode/v1/chat/completions";
            case AUTO, CUSTOM -> HiveConfig.API_URL.get();
        };
    }

    /**
     * As with presetUrl, AUTO and CUSTOM are listed only to cover every constant and return the
     * configured model.
     */
    private static String presetModel(HiveConfig.AIProviderPreset preset) {
        return switch (preset) {
            case DEEPSEEK -> "deepseek-chat";
            case ZHIPU_GLM -> "glm-5.2";
            case VOLCENGINE_DOUBAO -> "doubao-seed-character-260628";
            case OPENAI -> "gpt-5-mini";
            case GOOGLE_GEMINI -> "gemini-3.7-flash";
            case ALIBABA_QWEN -> "qwen-plus";
            case AUTO, CUSTOM -> HiveConfig.MODEL.get();
        };
    }

    /**
     * Matching is a substring test on the lowercased host, so a host that contains the fragment
     * anywhere counts, not only an exact domain.
     */
    private static boolean isHost(String apiUrl, String fragment) {
        if (apiUrl == null || apiUrl.isBlank()) {
            return false;
        }
        try {
            String host = URI.create(apiUrl.trim()).getHost();
            return host != null && host.toLowerCase(Locale.ROOT).contains(fragment);
        } catch (Exception ignored) {
            return apiUrl.toLowerCase(Locale.ROOT).contains(fragment);
        }
    }

    private static String systemPrompt() {
        return AIStableSystemPrompt.render();
    }

}

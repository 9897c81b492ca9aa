package com.sx.sporeaimod.ai.providers;

/** Volcengine Ark is configured by its base URL (…/api/v3); the chat-completions path is added here. */
public final class VolcengineProvider extends OpenAICompatibleProvider {
    private static final String CHAT_COMPLETIONS = "/chat/completions";

    @Override
    protected String endpoint(String apiUrl) {
        if (apiUrl.endsWith(CHAT_COMPLETIONS)) {
            return apiUrl;
        }
        return (apiUrl.endsWith("/") ? apiUrl.substring(0, apiUrl.length() - 1) : apiUrl) + CHAT_COMPLETIONS;
    }
}

package com.sx.sporeaimod.ai;

public interface AIProvider {
    /** The reply text, or "" when the request fails. */
    String ask(String apiUrl, String apiKey, String model, String systemPrompt, String userPrompt, AIRequestOptions options);
}

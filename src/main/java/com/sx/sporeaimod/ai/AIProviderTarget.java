package com.sx.sporeaimod.ai;

/** Where a request goes: the preset name picks the client, the rest is sent with it. */
public record AIProviderTarget(String providerPreset, String apiUrl, String apiKey, String model) {
}

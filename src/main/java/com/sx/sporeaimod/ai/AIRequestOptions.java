package com.sx.sporeaimod.ai;

/** A 0 in any number means the default that AIRequestPreparation fills in. */
public record AIRequestOptions(AIRequestRoute route, int maxTokens, int catalogLimit, int timeoutSeconds, int retries) {
}

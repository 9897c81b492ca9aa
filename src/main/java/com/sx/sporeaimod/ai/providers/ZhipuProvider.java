package com.sx.sporeaimod.ai.providers;

/** Zhipu GLM speaks the OpenAI chat-completions API, JSON reply format included, at its full URL. */
public final class ZhipuProvider extends OpenAICompatibleProvider {
}

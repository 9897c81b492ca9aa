package com.sx.sporeaimod.ai.providers;

/** DeepSeek speaks the OpenAI chat-completions API, JSON reply format included, at its full URL. */
public final class DeepSeekProvider extends OpenAICompatibleProvider {
}

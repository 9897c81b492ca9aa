package com.sx.sporeaimod.ai;

import java.util.UUID;

/** A mind's own request options, or null to use the caller's. */
@FunctionalInterface
public interface MindAIRequestProfilePolicy {
    AIRequestOptions optionsFor(UUID mindId);
}

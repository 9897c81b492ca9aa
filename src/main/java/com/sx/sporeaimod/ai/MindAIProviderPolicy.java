package com.sx.sporeaimod.ai;

import java.util.UUID;

/** A mind's own provider target, or null to use the global one. */
@FunctionalInterface
public interface MindAIProviderPolicy {
    AIProviderTarget targetFor(UUID mindId);
}

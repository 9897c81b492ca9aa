/*
 * Picks the request options: the mind's own options from the policy replace the base options
 * whole, not field by field.
 */
package com.sx.sporeaimod.ai;

import java.util.UUID;

public final class MindAIRequestProfileResolver {
    private final MindAIRequestProfilePolicy policy;

    public MindAIRequestProfileResolver(MindAIRequestProfilePolicy policy) {
        this.policy = policy;
    }

    /** The mind's own options, else the base options. */
    public AIRequestOptions resolve(UUID mindId, AIRequestOptions base) {
        // A null mind id never reaches the policy.
        AIRequestOptions override = mindId == null ? null : policy.optionsFor(mindId);
        return override == null ? base : override;
    }
}

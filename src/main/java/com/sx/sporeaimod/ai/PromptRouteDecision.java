/*
 * Result of PromptRouter.route: the request route plus the action capabilities allowed, often
 * none.
 */
package com.sx.sporeaimod.ai;

import java.util.Set;

public record PromptRouteDecision(AIRequestRoute route, Set<AIActionCapability> capabilities) {
}

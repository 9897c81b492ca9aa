/*
 * Lists the deeds an AI reply may carry out; CEASEFIRE is the only value.
 */
package com.sx.sporeaimod.ai;

public enum AIActionCapability {
    CEASEFIRE
}

package com.sx.sporeaimod.ai;

/** ACTION may lead to a deed (a summon, a ceasefire); CHAT is talk only. */
public enum AIRequestRoute {
    ACTION, CHAT
}

package com.loopme;

/**
 * Stand-in for the LoopMe SDK (com.loopme.LoopMeBanner), which can't be had here.
 * A banner slot; the placeholder SDK never fills one.
 */
public class LoopMeBanner {
}

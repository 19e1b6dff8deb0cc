package com.cs.statistic.utiltool;

/**
 * Stand-in for the maker's statistics SDK (com.cs.statistic.utiltool.CpuManager), which can't be had here.
 * Only created by the app, never asked; it knows the processor count.
 */
public class CpuManager {
    private final int cores = Runtime.getRuntime().availableProcessors();

    public int getCores() {
        return cores;
    }
}

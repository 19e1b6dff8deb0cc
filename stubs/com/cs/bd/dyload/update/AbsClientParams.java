package com.cs.bd.dyload.update;

/**
 * Stand-in for the maker's plug-in loader (com.cs.bd.dyload.update.AbsClientParams), which can't be had here.
 * The client parameters a plug-in update asks for.
 */
public abstract class AbsClientParams {
    public abstract String getCid();

    public abstract String getEntranceId();

    public abstract long getInstalledTime();

    public abstract boolean getIsUpgrade();
}

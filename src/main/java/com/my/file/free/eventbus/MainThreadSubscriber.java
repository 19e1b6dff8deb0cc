package com.my.file.free.eventbus;

/**
 * This interface defines the interface of receiving EventBus event.
 */

public interface MainThreadSubscriber<T> {

    /**
     * EventBus calls methods with this name on the main thread.
     */
    void onEventMainThread(T event);
}

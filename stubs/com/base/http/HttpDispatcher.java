package com.base.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.HttpCall;

/**
 * Stand-in for the maker's HTTP library (com.base.http.HttpDispatcher), which can't be had here.
 * Runs each enqueued call on a worker thread.
 */
public class HttpDispatcher {
    private static final HttpDispatcher instance = new HttpDispatcher();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static HttpDispatcher getInstance() {
        return instance;
    }

    public void enqueue(HttpCall call) {
        executor.execute(call);
    }
}

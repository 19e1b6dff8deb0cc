package com.cs.utils.net.request;

/**
 * Stand-in for the maker's network library (com.cs.utils.net.request.THttpRequest), which can't be had here.
 * A request as named in an error callback.
 */
public class THttpRequest {
    public int mRequestType;
    private final String url;

    public THttpRequest(String url, int requestType) {
        this.url = url;
        this.mRequestType = requestType;
    }

    @Override
    public String toString() {
        return "THttpRequest " + mRequestType + " " + url;
    }
}

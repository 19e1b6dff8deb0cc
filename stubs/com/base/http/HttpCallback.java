package com.base.http;

import unnamed.NetworkResponse;

/**
 * Stand-in for the maker's HTTP library (com.base.http.HttpCallback), which can't be had here.
 * Told the outcome of an HttpCall.
 */
public interface HttpCallback {
    void onResponse(NetworkResponse response);

    void onFailure(Exception e);
}

package com.base.http;

/**
 * Stand-in for the maker's HTTP library (com.base.http.HttpMethod), which can't be had here.
 * The request methods used.
 */
public enum HttpMethod {
    GET, POST
}

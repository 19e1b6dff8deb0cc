package com.cpcphone.abtestcenter.exception;

/**
 * Stand-in for the maker's AB test SDK (com.cpcphone.abtestcenter.exception.ParamException), which can't be had here.
 * A missing request parameter.
 */
public class ParamException extends Exception {
    public ParamException(String message) {
        super(message);
    }

    public String getErrorMessage() {
        return getMessage();
    }
}

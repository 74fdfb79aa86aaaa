package com.valreren.app.api.exception;

/**
 * A failed API task, with the message to show.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    /**
     * Every failure here comes from the server or the network, and the user should hear of it.
     */
    public boolean mustAlertUser() {
        return true;
    }
}

// Stand-in for the Facebook SDK's FacebookRequestError: a Graph error code and message.
package com.facebook;

public class FacebookRequestError {
    private final int code;
    private final String message;

    FacebookRequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}

package com.utils;

/**
 * The outcome of a billing call: the billing API's response code (0 OK, 1 user canceled, 3 billing
 * unavailable, 4 item unavailable, 5 developer error, 6 error, 7 item already owned, 8 item not owned),
 * or one of BillingHelper's own negative codes, with a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only response 0 counts as success, so BillingHelper's negative codes and every nonzero
     * billing code are failures.
     */
    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

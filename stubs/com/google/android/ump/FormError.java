/*
 * Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), a consent
 * service that is not served here. Consent is not required and ads are allowed: the info update succeeds
 * and the forms close without error, each answered on the main looper. It writes no IAB keys.
 */
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}

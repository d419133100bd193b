/*
 * Stand-in for the User Messaging Platform (com.google.android.ump:user-messaging-platform), a consent
 * service that is not served here. Consent is not required and ads are allowed: the info update succeeds
 * and the forms close without error, each answered on the main looper. It writes no IAB keys.
 */
package com.google.android.ump;

public final class ConsentRequestParameters {
    ConsentRequestParameters() {
    }

    public static final class Builder {
        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}

/*
 * An unchecked exception with a message and an optional cause, handed to ResponseCallback.failure;
 * unexpected wraps any other throwable and puts its text in the message.
 */
package com.bradaza.caketube;

/**
 * Unchecked, so init() and the callbacks can raise it without a throws clause.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The cause may be null: Retrofit gives none for plain HTTP errors.
     */
    public static ApiException unexpected(Throwable cause) {
        return new ApiException("Unexpected error: " + cause, cause);
    }
}

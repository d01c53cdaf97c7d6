/*
 * A checked wrapper that keeps the Retrofit error, with its response, as the cause.
 */
package com.bradaza.caketube.exceptions;

import retrofit.RetrofitError;

/**
 * The backend answered HTTP 401.
 */
public class UnauthorizedException extends Exception {

    public UnauthorizedException(RetrofitError cause) {
        super(cause);
    }
}

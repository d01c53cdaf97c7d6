/*
 * Gets an asynchronous call's outcome: either the parsed response or an ApiException.
 */
package com.bradaza.caketube;

public interface ResponseCallback<T> {
    void success(T response);

    void failure(ApiException e);
}

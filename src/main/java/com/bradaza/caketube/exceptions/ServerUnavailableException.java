/*
 * A checked exception for a server that can't be used, with an optional message.
 */
package com.bradaza.caketube.exceptions;

public class ServerUnavailableException extends Exception {

    public ServerUnavailableException() {
    }

    public ServerUnavailableException(String message) {
        super(message);
    }
}

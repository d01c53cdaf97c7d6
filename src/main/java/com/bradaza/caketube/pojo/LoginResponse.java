/*
 * The parsed login answer: the access token for later calls, the subscriber, and a result that
 * becomes an error unless it is OK.
 */
package com.bradaza.caketube.pojo;

public class LoginResponse {
    private String result;
    private String accessToken;
    private Subscriber subscriber;

    public String getAccessToken() {
        return accessToken;
    }

    public void setSubscriber(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    /**
     * Null when the backend answered OK.
     */
    public Throwable resultAsThrowable() {
        // A missing result also fails, with the message Login result: null.
        return "OK".equals(result) ? null : new Throwable("Login result: " + result);
    }
}

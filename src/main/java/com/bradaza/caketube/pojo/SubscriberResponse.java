/*
 * The subscriber answer, which wraps a single Subscriber.
 */
package com.bradaza.caketube.pojo;

public class SubscriberResponse {
    private Subscriber subscriber;

    public Subscriber getSubscriber() {
        return subscriber;
    }
}

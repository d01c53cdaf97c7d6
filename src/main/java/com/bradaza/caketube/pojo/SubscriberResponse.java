package com.bradaza.caketube.pojo;

public class SubscriberResponse {
    private Subscriber subscriber;
}

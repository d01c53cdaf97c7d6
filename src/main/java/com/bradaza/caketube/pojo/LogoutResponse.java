/*
 * The logout answer; OK builds one with an OK result without asking the backend.
 */
package com.bradaza.caketube.pojo;

public class LogoutResponse {
    private String result;

    public static LogoutResponse OK() {
        LogoutResponse response = new LogoutResponse();
        response.result = "OK";
        return response;
    }
}

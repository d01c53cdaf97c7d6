/*
 * The verify answer, which exposes only its result string.
 */
package com.bradaza.caketube.pojo;

public class VerifyResponse {
    private String result;

    public String getResult() {
        return result;
    }
}

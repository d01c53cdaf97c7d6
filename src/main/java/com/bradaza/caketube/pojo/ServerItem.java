/*
 * One entry of the countries list, giving the country value the credentials call takes.
 */
package com.bradaza.caketube.pojo;

public class ServerItem {
    private String country;

    public String getCountry() {
        return country;
    }
}

/*
 * The subscriber record, which holds only its numeric id.
 */
package com.bradaza.caketube.pojo;

public class Subscriber {
    private long id;
}

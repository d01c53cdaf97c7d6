/*
 * A checked exception with no message or cause, told apart only by its type.
 */
package com.bradaza.caketube.exceptions;

public class TrafficExceedException extends Exception {
}

/*
 * Severities in ascending order. Code compares ordinals, so NONE as a minimum suppresses every
 * message.
 */
package com.pridevik;

public
enum LEVEL
{
	VERBOSE, DEBUG, INFO, WARNING, ERROR, NONE
}

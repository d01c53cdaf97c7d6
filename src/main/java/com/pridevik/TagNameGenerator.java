/*
 * Turns a caller class into the tag name Logger attaches to messages.
 */
package com.pridevik;

public
interface TagNameGenerator
{

	String format( Class<?> clazz);
}

/*
 * Names tags after the given class's own simple name, without enclosing classes.
 */
package com.pridevik;

public
class SimpleNameTagGenerator implements TagNameGenerator
{

	public
	String format( Class<?> clazz )
	{
		return LogUtils.simpleClassName( clazz.getName() );
	}
}

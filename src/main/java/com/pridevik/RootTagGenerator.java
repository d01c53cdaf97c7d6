/*
 * Names tags after the outermost class enclosing the given class.
 */
package com.pridevik;

public
class RootTagGenerator implements TagNameGenerator
{

	public
	String format( Class<?> clazz )
	{
		return LogUtils.rootClassName( clazz.getName() );
	}
}

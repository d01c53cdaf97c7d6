/*
 * Builds tag names from a class's enclosing-class chain, joined by the separator given at
 * construction.
 */
package com.pridevik;

public
class ChainTagGenerator implements TagNameGenerator
{
	String separator;

	public
	ChainTagGenerator( String separator )
	{
		this.separator = separator;
	}

	public
	String format( Class<?> clazz )
	{
		return LogUtils.formatClassChain( clazz.getName(), separator );
	}

}

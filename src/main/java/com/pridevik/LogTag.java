/*
 * Names a log source and carries its own level, VERBOSE unless changed. Tags compare and hash by
 * name ignoring case, so two separately created tags with the same name match in lists and maps.
 */
package com.pridevik;

import java.util.Locale;

public
class LogTag
{
	private LEVEL level = LEVEL.VERBOSE;

	private final String name;

	LogTag( String name )
	{
		this.name = name;
	}

	public static
	LogTag create( Class<?> clazz )
	{
		return new LogTag( Logger.formatTag( clazz ) );
	}

	public static
	LogTag create( String name )
	{
		return new LogTag( name );
	}

	@Override
	public
	boolean equals( Object obj )
	{
		return name.equalsIgnoreCase( obj.toString() );
	}

	public
	LEVEL getLevel()
	{
		return level;
	}

	@Override
	public
	int hashCode()
	{
		return name.toLowerCase( Locale.ROOT ).hashCode();
	}

	public
	LogTag setLEVEL( LEVEL level )
	{
		this.level = level;
		return this;
	}

	@Override
	public
	String toString()
	{
		return name;
	}
}

/*
 * Static facade over one lazily created Logger and its LogDispatcher. The logging methods v, d, i,
 * w and e either take an explicit LogTag or derive one from the calling class through the current
 * TagNameGenerator. Each logging call catches any Throwable, prints it and returns the instance so
 * calls can be chained. Strategies, disabled tags and per-tag levels all live in the single
 * dispatcher, and configure fills them from JSON through LogConfigurator.
 */
package com.pridevik;

import java.io.File;
import java.io.InputStream;

public
class Logger
{

	/**
	 * Tags by the outermost enclosing class; the default for the instance.
	 */
	public static TagNameGenerator TAG_NAME_ROOT = new RootTagGenerator();

	/**
	 * Tags by the calling class's own simple name.
	 */
	public static TagNameGenerator TAG_NAME_CURRENT = new SimpleNameTagGenerator();

	/**
	 * Tags by the whole enclosing chain joined with ->.
	 */
	public static TagNameGenerator TAG_NAME_CLASS_CHAIN = new ChainTagGenerator( "->" );

	private static Logger instance;

	private final LogDispatcher dispatcher = new LogDispatcher();

	private TagNameGenerator tagNameGenerator = TAG_NAME_ROOT;

	static
	Logger getInstance()
	{
		// Created on first use; every static method goes through this one instance and its
		// dispatcher.
		if( instance == null )
		{
			instance = new Logger();
		}
		return instance;
	}

	private static
	LogDispatcher getDispatcher()
	{
		return getInstance().dispatcher;
	}

	private
	LogTag callerTag()
	{
		Class<?> callerClass = LogUtils.getCallerClass();
		// The name depends on tagNameGenerator at call time. For Outer.Inner, the root generator
		// yields Outer, the simple-name one yields Inner, and the chain one yields Outer->Inner.
		String name = tagNameGenerator.format( callerClass );
		// A new LogTag is made per call at the default VERBOSE level, so only setLevel overrides
		// restrict a derived tag.
		return LogTag.create( name );
	}

	public static
	void clearStrategies()
	{
		getDispatcher().clearStrategies();
	}

	public static
	void configure( File confFile )
	{
		// A missing file gives a null stream, and configure then changes nothing.
		InputStream stream = LogConfigurator.fileToStream( confFile );
		configure( stream );
	}

	public static
	void configure( InputStream inputStream )
	{
		LogConfigurator config = new LogConfigurator( inputStream );
		config.apply();
	}

	public static
	Logger d( LogTag tag, String fmt, Object... args )
	{
		try
		{
			getDispatcher().debug( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger d( String fmt, Object... args )
	{

		try
		{
			LogTag tag = getInstance().callerTag();
			d( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger e( LogTag tag, String fmt, Throwable error, Object... args )
	{

		try
		{
			getDispatcher().error( tag, error, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger e( LogTag tag, String fmt, Object... args )
	{

		try
		{
			getDispatcher().error( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger e( String fmt, Throwable error, Object... args )
	{

		try
		{
			LogTag tag = getInstance().callerTag();
			e( tag, fmt, error, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger e( String fmt, Object... args )
	{

		try
		{
			LogTag tag = getInstance().callerTag();
			e( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger e( Throwable error )
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			// Overload resolution picks e(LogTag, String, Throwable, Object...) because Throwable
			// is more specific than Object. "Exception" is the message, and the stack trace
			// follows it.
			e( tag, "Exception", error );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger enter()
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			getDispatcher().enter( tag );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger enter( LogTag tag )
	{
		try
		{
			getDispatcher().enter( tag );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	String formatTag( Class<?> clazz )
	{
		// Always uses the -> chain, regardless of setTagNameGenerator, and LogTag.create(Class)
		// goes through it. So offTag, onTag and setLevel by class key on the chain name. For a
		// top-level class that equals its simple name. For a nested class, it matches
		// caller-derived tags only under TAG_NAME_CLASS_CHAIN.
		return LogUtils.formatClassChain( clazz.getName(), "->" );
	}

	public static
	Logger i( LogTag tag, String fmt, Object... args )
	{
		try
		{
			getDispatcher().info( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger i( String fmt, Object... args )
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			i( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger leave()
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			getDispatcher().leave( tag );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger leave( LogTag tag )
	{
		try
		{
			getDispatcher().leave( tag );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	void offTag( Class<?> clazz )
	{
		LogTag tag = LogTag.create( clazz );
		getDispatcher().disableTag( tag );
	}

	public static
	void offTag( String name )
	{
		LogTag tag = LogTag.create( name );
		getDispatcher().disableTag( tag );
	}

	public static
	void onAllTags()
	{
		getDispatcher().clearDisabledTags();
	}

	public static
	void onTag( Class<?> clazz )
	{
		LogTag tag = LogTag.create( clazz );
		getDispatcher().enableTag( tag );
	}

	public static
	void onTag( String name )
	{
		LogTag tag = LogTag.create( name );
		getDispatcher().enableTag( tag );
	}

	public static
	Logger registerStrategy( LogStrategy strategy, LEVEL level )
	{
		getDispatcher().addStrategy( strategy, level );
		return getInstance();
	}

	public static
	Logger setLevel( Class<?> clazz, LEVEL level )
	{
		LogTag tag = LogTag.create( clazz );
		getDispatcher().setTagLevel( tag, level );
		return getInstance();
	}

	public static
	Logger setLevel( String name, LEVEL level )
	{
		LogTag tag = LogTag.create( name );
		getDispatcher().setTagLevel( tag, level );
		return getInstance();
	}

	public static
	Logger setTagNameGenerator( TagNameGenerator tagNameGenerator )
	{
		// Affects only tags derived from the caller afterwards. Explicit LogTags and class-based
		// tags are unaffected.
		getInstance().tagNameGenerator = tagNameGenerator;
		return getInstance();
	}

	public static
	void unregisterStrategy( LogStrategy strategy )
	{
		getDispatcher().removeStrategy( strategy );
	}

	public static
	Logger v( LogTag tag, String fmt, Object... args )
	{
		try
		{
			getDispatcher().verbose( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger v( String fmt, Object... args )
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			v( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger w( LogTag tag, String fmt, Throwable error, Object... args )
	{
		try
		{
			// Here fmt precedes the throwable, while the dispatcher takes the throwable first.
			getDispatcher().warning( tag, error, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger w( LogTag tag, String fmt, Object... args )
	{
		try
		{
			getDispatcher().warning( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger w( String fmt, Throwable error, Object... args )
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			w( tag, fmt, error, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}

	public static
	Logger w( String fmt, Object... args )
	{
		try
		{
			LogTag tag = getInstance().callerTag();
			w( tag, fmt, args );
		}
		catch( Throwable e )
		{
			e.printStackTrace();
		}
		return getInstance();
	}
}

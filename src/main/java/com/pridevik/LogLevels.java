/*
 * Pairs one strategy with its minimum level and decides whether a message reaches it. isLoggable
 * first checks the message level against that minimum. It then checks against the tag level
 * override when one is given, otherwise against the LogTag's own level. The forwarding methods
 * pass messages to the strategy unchanged.
 */
package com.pridevik;

public
class LogLevels
{
	private LogStrategy strategy;

	private LEVEL minLevel;

	LogLevels( LogStrategy strategy, LEVEL minLevel )
	{
		this.strategy = strategy;
		this.minLevel = minLevel;
	}

	/**
	 * Example: WARNING with a DEBUG override passes because 3 >= 1. With no override, a tag at its
	 * default VERBOSE level passes every level.
	 */
	private boolean isLoggableAt( LogTag tag, LEVEL level, LEVEL tagLevel )
	{
		if( tagLevel == null )
		{
			return isTagLoggable( tag, level );
		}
		else
		{
			return level.ordinal() >= tagLevel.ordinal();
		}
	}

	void verbose( String tag, String format, Object... args )
	{
		strategy.verbose( tag, format, args );
	}

	void warning( String tag, Throwable error, String fmt, Object[] args )
	{
		strategy.warning( tag, error, fmt, args );
	}

	boolean isEnabled( LEVEL level )
	{
		// Needs a non-null minLevel. Entries built with a null level for removal are only
		// compared, never asked.
		return level.ordinal() >= minLevel.ordinal();
	}

	public
	boolean isLoggable( LEVEL level, LogTag tag, LEVEL tagLevel )
	{
		return isEnabled( level ) && isLoggableAt( tag, level, tagLevel );
	}

	boolean isTagLoggable( LogTag tag, LEVEL level )
	{
		return level.ordinal() >= tag.getLevel().ordinal();
	}

	void debug( String tag, String fmt, Object... args )
	{
		strategy.debug( tag, fmt, args );
	}

	void error( String tag, Throwable error, String fmt, Object[] args )
	{
		strategy.error( tag, error, fmt, args );
	}

	void warning( String tag, String fmt, Object[] args )
	{
		strategy.warning( tag, fmt, args );
	}

	void info( String tag, String fmt, Object[] args )
	{
		strategy.info( tag, fmt, args );
	}

	void error( String tag, String fmt, Object[] args )
	{
		strategy.error( tag, fmt, args );
	}

	// Entries are identified by their strategy, so a strategy can be unregistered.
	@Override
	public
	boolean equals( Object obj )
	{
		return obj instanceof LogLevels && ( (LogLevels)obj ).strategy == strategy;
	}

	@Override
	public
	int hashCode()
	{
		// The identity hash of the strategy keeps hashCode consistent with the identity check in
		// equals.
		return System.identityHashCode( strategy );
	}
}

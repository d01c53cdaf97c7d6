/*
 * Holds the registered strategies, each wrapped in LogLevels with its minimum level, plus a list
 * of disabled tags and per-tag level overrides. Every log call fans out to each strategy that
 * accepts it. A message reaches a strategy only if three checks pass: the strategy's minimum
 * allows it, the tag level check passes and the tag is not disabled. All methods synchronize on
 * the dispatcher, so strategies are called while the lock is held.
 */
package com.pridevik;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class LogDispatcher
{
	/**
	 * Raw list of LogLevels in registration order. A strategy registered twice gets two entries
	 * and receives each message twice.
	 */
	private final List strategies = new LinkedList();

	/**
	 * Matched through LogTag.equals, so disabling ignores case in the tag name.
	 */
	private final List disabledTags = new LinkedList();

	/**
	 * Maps LogTag to LEVEL. An entry here replaces the tag's own level in the check, and lookup is
	 * case-insensitive on the name.
	 */
	private final HashMap tagLevels = new HashMap();

	private synchronized
	boolean isEnabled( LogTag tag )
	{
		// indexOf calls tag.equals on the stored tags, so a newly created LogTag with the same
		// name is found.
		return disabledTags.indexOf( tag ) < 0;
	}

	public synchronized
	void clearStrategies()
	{
		strategies.clear();
	}

	public synchronized
	void enter( LogTag tag )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			// get returns null for tags without an override, which makes LogLevels fall back to
			// the tag's own level.
			if( levels.isLoggable( LEVEL.VERBOSE, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					// The stack is walked again for every strategy that passes the checks.
					String method = LogUtils.getCallMethodName();
					levels.verbose( tag.toString(), "[" + method + "] enter" );
				}
			}
		}
	}

	public synchronized
	void setTagLevel( LogTag tag, LEVEL level )
	{
		tagLevels.put( tag, level );
	}

	public synchronized
	void verbose( LogTag tag, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.VERBOSE, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					levels.verbose( tag.toString(), fmt, args );
				}
			}
		}
	}

	public synchronized
	void warning( LogTag tag, Throwable error, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.WARNING, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					levels.warning( tag.toString(), error, fmt, args );
				}
			}
		}
	}

	public synchronized
	void addStrategy( LogStrategy strategy, LEVEL level )
	{
		strategies.add( new LogLevels( strategy, level ) );
	}

	public synchronized
	void removeStrategy( LogStrategy strategy )
	{
		// The key carries a null level because equals compares only the wrapped strategy by
		// identity. List.remove drops only the first entry for that strategy.
		strategies.remove( new LogLevels( strategy, null ) );
	}

	public synchronized
	void clearDisabledTags()
	{
		disabledTags.clear();
	}

	public synchronized
	void leave( LogTag tag )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.VERBOSE, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					String method = LogUtils.getCallMethodName();
					levels.verbose( tag.toString(), "[" + method + "] leave" );
				}
			}
		}
	}

	public synchronized
	void debug( LogTag tag, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.DEBUG, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					levels.debug( tag.toString(), fmt, args );
				}
			}
		}
	}

	public synchronized
	void error( LogTag tag, Throwable error, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.ERROR, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					levels.error( tag.toString(), error, fmt, args );
				}
			}
		}
	}

	public synchronized
	void disableTag( LogTag tag )
	{
		// Adds without checking for duplicates. A tag disabled twice stays disabled after one
		// enableTag call, because remove drops only the first match.
		disabledTags.add( tag );
	}

	public synchronized
	void warning( LogTag tag, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.WARNING, tag, (LEVEL)tagLevels.get( tag ) ) )
			{
				if( isEnabled( tag ) )
				{
					levels.warning( tag.toString(), fmt, args );
				}
			}
		}
	}

	public synchronized
	void enableTag( LogTag tag )
	{
		disabledTags.remove( tag );
	}

	public synchronized
	void info( LogTag tag, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.INFO, tag, (LEVEL)tagLevels.get( tag ) ) )
			{

				if( isEnabled( tag ) )
				{
					levels.info( tag.toString(), fmt, args );
				}
			}
		}
	}

	public synchronized
	void error( LogTag tag, String fmt, Object... args )
	{
		Iterator iterator = strategies.iterator();
		while( iterator.hasNext() )
		{
			LogLevels levels = (LogLevels)iterator.next();
			if( levels.isLoggable( LEVEL.ERROR, tag, (LEVEL)tagLevels.get( tag ) ) )
			{

				if( isEnabled( tag ) )
				{
					levels.error( tag.toString(), fmt, args );
				}
			}
		}
	}

}

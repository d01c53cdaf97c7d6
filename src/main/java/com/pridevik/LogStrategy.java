/*
 * Declares the sink a logger hands each message to, with one method per level taking a tag, a
 * format and its arguments. warning and error also have forms that carry a Throwable.
 */
package com.pridevik;

/**
 * Where log messages end up. A strategy is registered with Logger.registerStrategy and gets only
 * the messages its level and the tag's level let through.
 */
public
interface LogStrategy
{

	void verbose( String tag, String fmt, Object... args );

	void debug( String tag, String fmt, Object... args );

	void info( String tag, String fmt, Object[] args );

	void warning( String tag, String fmt, Object[] args );

	void warning( String tag, Throwable error, String fmt, Object[] args );

	void error( String tag, String fmt, Object[] args );

	void error( String tag, Throwable error, String fmt, Object[] args );
}

/*
 * Sends each formatted message to the Android system log at the matching level. The variants that
 * take a Throwable write the message and then the throwable's stack trace as two separate entries
 * under the same tag.
 */
package com.pridevik;

import android.util.Log;

public
class AndroidLogStrategy implements LogStrategy
{


	@Override
	public
	void verbose( String tag, String fmt, Object... args )
	{
		// String.format runs before Log.v, so a format that does not fit its arguments throws
		// here, and the exception reaches the caller.
		Log.v( tag, String.format( fmt, args ) );
	}

	@Override
	public
	void warning( String tag, Throwable error, String fmt, Object[] args )
	{
		Log.w( tag, String.format( fmt, args ) );
		Log.w( tag, Log.getStackTraceString( error ) );
	}

	@Override
	public
	void debug( String tag, String fmt, Object... args )
	{
		Log.d( tag, String.format( fmt, args ) );
	}

	@Override
	public
	void error( String tag, Throwable error, String fmt, Object[] args )
	{
		Log.e( tag, String.format( fmt, args ) );
		Log.e( tag, Log.getStackTraceString( error ) );
	}

	@Override
	public
	void warning( String tag, String fmt, Object[] args )
	{
		Log.w( tag, String.format( fmt, args ) );
	}

	@Override
	public
	void info( String tag, String fmt, Object[] args )
	{
		Log.i( tag, String.format( fmt, args ) );
	}

	@Override
	public
	void error( String tag, String fmt, Object[] args )
	{
		Log.e( tag, String.format( fmt, args ) );
	}

}

/*
 * Reads a JSON configuration from a stream and rebuilds the Logger setup from it. apply() reads
 * and closes the stream, then takes one of two paths. If DISABLED is true, it clears all
 * strategies. Otherwise it installs a single AndroidLogStrategy at the configured LEVEL,
 * re-enables every tag and switches off the classes listed under OFF_CLASS. A parse failure is
 * logged through Logger.e before any strategy changes, so the previous setup stays.
 */
package com.pridevik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

class LogConfigurator
{
	/**
	 * Null when the file could not be opened; apply() then does nothing.
	 */
	private final InputStream stream;

	public static final
	String OFF_CLASS = "OFF_CLASS";

	public static final
	String PREF_LEVEL = "LEVEL";

	public static final
	String DISABLED = "DISABLED";

	public
	LogConfigurator( InputStream inputStream )
	{
		this.stream = inputStream;
	}

	private
	String[] toStringArray( JSONArray jsonArray )
	{
		if( jsonArray == null )
		{
			return new String[ 0 ];
		}
		String[] result = new String[ jsonArray.length() ];
		for( int i = 0; i < jsonArray.length(); i++ )
		{
			result[ i ] = jsonArray.optString( i );
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when the file is missing, and apply() treats that as no
	 * configuration.
	 */
	public static
	InputStream fileToStream( File confFile )
	{
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream( confFile );
		}
		catch( FileNotFoundException e )
		{
			/*
			 * A missing file yields a null stream.
			 */
		}
		return inputStream;
	}

	public static
	String streamToString( InputStream inputStream )
	{
		StringBuilder stringBuilder = new StringBuilder();
		byte[] readBuffer = new byte[ 1024 ];
		try
		{
			int read;
			// Reads 1024-byte chunks until read returns a non-positive count.
			while( ( read = inputStream.read(readBuffer) ) > 0)
			{
				String readString = new String( readBuffer, 0, read );
				stringBuilder.append( readString );
			}
		}
		catch( Exception e )
		{
			/*
			 * Keep whatever was read before the failure.
			 */
		}
		finally
		{
			try
			{
				// The stream is closed after reading, so a second apply() on the same
				// LogConfigurator reads from a closed stream.
				inputStream.close();
			}
			catch( IOException e )
			{
				/*
				 * Ignore
				 */
			}
		}
		return stringBuilder.toString();
	}

	public
	void apply()
	{
		try
		{
			if( stream != null )
			{
				String content = LogConfigurator.streamToString( stream );
				JSONObject json = new JSONObject( content );
				if( json.optBoolean( DISABLED ) )
				{
					Logger.clearStrategies();
					return;
				}

				LEVEL logLevel = LEVEL.NONE;
				// A missing LEVEL defaults to 5, and any value outside 0..4 falls through the
				// switch and leaves NONE. For example, LEVEL 2 gives INFO, while LEVEL 7 gives
				// NONE and the strategy logs nothing.
				switch( json.optInt( PREF_LEVEL, 5 ) )
				{
					case 0:
					{
						logLevel = LEVEL.VERBOSE;
						break;
					}
					case 1:
					{
						logLevel = LEVEL.DEBUG;
						break;
					}
					case 2:
					{
						logLevel = LEVEL.INFO;
						break;
					}
					case 3:
					{
						logLevel = LEVEL.WARNING;
						break;
					}
					case 4:
					{
						logLevel = LEVEL.ERROR;
						break;
					}
				}

				// Existing strategies are dropped first so repeated configuration does not stack
				// Android strategies. onAllTags clears tags disabled by earlier calls before
				// OFF_CLASS applies.
				Logger.clearStrategies();
				Logger.registerStrategy( new AndroidLogStrategy(), logLevel );
				Logger.onAllTags();

				JSONArray offclauses = json.optJSONArray( OFF_CLASS );
				String[] offClasses = toStringArray( offclauses );
				for( String offclause : offClasses )
				{
					try
					{
						// Each entry must be a fully qualified class name. An unknown name is
						// logged and skipped without stopping the remaining entries.
						Class<?> clazz = Class.forName( offclause );
						Logger.offTag( clazz );
					}
					catch( Exception e )
					{
						Logger.e( e );
					}
				}
			}
		}
		catch( Exception e )
		{
			Logger.e( e );
		}
	}

}

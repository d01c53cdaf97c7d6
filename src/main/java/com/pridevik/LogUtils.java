/*
 * Reflection and stack-trace helpers for deriving tag names and caller details. The stack walkers
 * skip frames whose class name contains this package's name or java.lang.Thread, so the first
 * frame left is the code that called the logger. The class-name helpers load the class by name and
 * walk getEnclosingClass outward. When loading fails, they print the stack trace and return null,
 * except simpleClassName, which returns the name it was given.
 */
package com.pridevik;

import android.text.TextUtils;

import java.util.LinkedList;
import java.util.List;

class LogUtils
{
	private static
	String getPackageName()
	{
		return LogUtils.class.getPackage().getName();
	}

	public static
	CharSequence classPackage( Class<?> clazz )
	{
		Package pkg = clazz.getPackage();
		return pkg.getName();
	}

	public static
	String formatClassChain( String className, String separator )
	{
		Class<?> clazz = null;
		try
		{
			clazz = Class.forName( className );
			List<String> tokens = new LinkedList<String>();
			tokens.add( clazz.getSimpleName() );
			Class<?> enclsoingClass = clazz.getEnclosingClass();
			while( enclsoingClass != null )
			{
				tokens.add( 0, enclsoingClass.getSimpleName() );
				enclsoingClass = enclsoingClass.getEnclosingClass();
			}
			return TextUtils.join( separator, tokens );
		}
		catch( ClassNotFoundException e )
		{
			e.printStackTrace();
		}
		return null;
	}

	public static
	String getCallMethodName()
	{
		// depth is used only in the fallback of the overload, when no frame qualifies.
		final int depth = 3 + 2;
		return getCallMethodName( depth );
	}

	public static
	String getCallMethodName( int depth )
	{
		StackTraceElement ste[] = Thread.currentThread().getStackTrace();
		// Index 0 is never examined. Any class name that merely contains the package name is
		// skipped too.
		for( int index = 1; index < ste.length; index++ )
		{
			StackTraceElement stackTraceElement = ste[ index ];
			if( !stackTraceElement.getClassName().contains( getPackageName() )
				&& stackTraceElement.getClassName().indexOf( "java.lang.Thread" ) == -1 )
			{
				return stackTraceElement.getMethodName();
			}
		}
		return ste[ depth + 2 ].getMethodName();
	}

	public static
	Class<?> getCallerClass()
	{
		StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
		for( int index = 1; index < stackTraces.length; index++ )
		{
			StackTraceElement stackTrace = stackTraces[ index ];
			if( !stackTrace.getClassName().contains( classPackage( LogUtils.class ) )
				&& stackTrace.getClassName().indexOf( "java.lang.Thread" ) == -1 )
			{
				try
				{
					// A class that cannot be loaded is skipped and the search continues. null is
					// returned when none loads.
					return Class.forName( stackTrace.getClassName() );
				}
				catch( ClassNotFoundException e )
				{
				}
			}
		}
		return null;
	}

	public static
	String rootClassName( String className )
	{
		String declaringClassName = null;
		try
		{
			Class<?> clazz = Class.forName( className );
			String simpleName = clazz.getSimpleName();
			Class<?> enclsoingClass = clazz.getEnclosingClass();
			// Ends at the outermost enclosing class, so Deep inside Outer.Inner yields Outer; a
			// top-level class yields its own simple name.
			while( enclsoingClass != null )
			{
				declaringClassName = enclsoingClass.getSimpleName();
				enclsoingClass = enclsoingClass.getEnclosingClass();
			}
			if( declaringClassName == null )
			{
				declaringClassName = simpleName;
			}
		}
		catch( ClassNotFoundException e )
		{
			e.printStackTrace();
		}
		return declaringClassName;
	}

	public static
	String simpleClassName( String className )
	{

		try
		{
			Class<?> clazz = Class.forName( className );
			return clazz.getSimpleName();
		}
		catch( ClassNotFoundException e )
		{
			e.printStackTrace();
		}
		return className;
	}

}

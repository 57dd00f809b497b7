package com.bramemex.xml.xslt;

/**
 * Exceptions during XSLT processing.
 */
public class XSLTException extends Exception
{
	/**
	 * Constructs the exception object.
	 */
	public XSLTException( ) { super( ); except= null; }

	/**
	 * Constructs the exception object with a message.
	 * @param msg The message to attach to the exception object.
	 */
	public XSLTException( String msg ) { super( msg ); except= null; }

	/**
	 * Constructs the exception object from another exception.
	 * @param e The exception, whose data should be attached to the new exception.
	 */
	public XSLTException( Throwable e ) { super( ); except= e; }

	/**
	 * Constructs the exception object from another exception and a message.
	 * @param msg The message to attach to the exception object.
	 * @param e The exception, whose data should be attached to the new exception.
	 */
	public XSLTException( String msg, Throwable e ) { super( msg ); except= e; }

	/**
	 * Returns the exception that caused this one, if any.  The root cause exception.
	 * @return The root cause exception, or null.
	 */
	public Throwable getException( ) { return except; }

	/**
	 * Returns the exception message.
	 * @return The exception's message or root cause message, if any.
	 */
	public String getMessage( )
	{
		// The cause's message is used only when this exception has no message of its own.
		String msg= super.getMessage( );

		if ( msg == null )
		{
			if ( except != null )
			{
				return except.getMessage( );
			}
		}

		return msg;
	}

	/**
	 * Returns the exception string.
	 * @return The exception's string or root cause string.
	 */
	public String toString( )
	{
		// When there is a cause, only its string is returned, and this exception's own message
		// does not appear.
		return ( except == null ) ? super.toString( ) : except.toString( );
	}

	/**
	 * The exception that caused this one, if any.
	 */
	private Throwable except;
}

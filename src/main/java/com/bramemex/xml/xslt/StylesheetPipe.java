package com.bramemex.xml.xslt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

/**
 * A stylesheet transformation pipe on one of the transformations supported.  The pipe must process
 * one or more input data through one or more XSLT stylesheets, for transformation into one or more
 * output data sets.
 * <p>
 * The transformation pipe will be implemented on in one of these ways:
 * <ol type="A">
 * <li type="A">JavaTM API for XML Processing (JaxpPipe)
 * <li type="A">Apache Xalan1 (Xalan1Pipe)
 * </ol>
 * <p>
 * Searching for an implemented XSLT processor will always follow this default order.
 */
public class StylesheetPipe implements TransformerPipe
{
	/**
	 * Construct Transformer pipe by creating a Transformer and Templates according to the chosen
	 * implementation.
	 */
	public StylesheetPipe( ) throws XSLTException
	{
		// Holds the most recent linkage error so the final exception can report a cause.
		Error err= null;

		try
		{
			// Only missing classes or methods move the search on to Xalan1. An XSLTException from
			// JaxpPipe propagates and Xalan1 is not tried.
			pipe= new JaxpPipe( );
			return;
		}
		catch ( NoClassDefFoundError e )
		{
			err= e;
		}
		catch ( NoSuchMethodError e )
		{
			err= e;
		}

		try
		{
			// Reached only when the JAXP classes could not be linked.
			pipe= new Xalan1Pipe( );
			return;
		}
		catch ( NoClassDefFoundError e )
		{
			err= e;
		}
		catch ( NoSuchMethodError e )
		{
			err= e;
		}

		// The attached cause is the error from the Xalan1 attempt, which replaced the JAXP one.
		throw new XSLTException( "No XLST processor available.", err ); 
	}

	/**
	 * Assigns a parameter value for all XSLT stylesheets in the pipe.
	 * @param name The parameter's name.  This should be a legal XML qualified name (with namespace
	 *          floating).
	 * @param value The parameter's value.  The string is treated as an XPath expression to allow
	 *          complex values; character strings must be enclosed in single quotes.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 */
	public void setParameter( String name, String value ) throws XSLTException
	{
		pipe.setParameter( name, value );
	}

	/**
	 * Add an XSLT stylesheet to the pipe for processing and compile it.  The stylesheet can be
	 * deleted after this method returns.
	 * @param stylesheet URI of the stylesheet.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the stylesheet is not specified.
	 */
	public void appendStylesheet( String stylesheet )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.appendStylesheet( stylesheet );
	}

	/**
	 * Add an XSLT stylesheet to the pipe for processing and compile it.  The stylesheet can be
	 * deleted after this method returns.
	 * @param stylesheet File of the stylesheet.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the stylesheet is not specified.
	 */
	public void appendStylesheet( File stylesheet )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.appendStylesheet( stylesheet );
	}

	/**
	 * Add an XSLT stylesheet to the pipe for processing and compile it.  The stylesheet can be
	 * deleted after this method returns.
	 * @param stylesheet InputStream of the stylesheet.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the stylesheet is not specified.
	 */
	public void appendStylesheet( InputStream stylesheet )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.appendStylesheet( stylesheet );
	}

	/**
	 * Add an XSLT stylesheet to the pipe for processing and compile it.  The stylesheet can be
	 * deleted after this method returns.
	 * @param stylesheet Reader of the stylesheet.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the stylesheet is not specified.
	 */
	public void appendStylesheet( Reader stylesheet )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.appendStylesheet( stylesheet );
	}

	/**
	 * Transform input data using the stylesheet pipe, output written to the result URI.
	 * @param inputURI URI of the input data.
	 * @param outputURI URI of the output data.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the input or output is not specified.
	 */
	public void transformData( String inputURI, String outputURI )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.transformData( inputURI, outputURI );
	}

	/**
	 * Transform input data using the stylesheet pipe, output written to the result URI.
	 * @param inputFile The file of the input data.
	 * @param outputFile The file of the output data.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the input or output is not specified.
	 */
	public void transformData( File inputFile, File outputFile )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.transformData( inputFile, outputFile );
	}

	/**
	 * Transform input data using the stylesheet pipe, output written to the result URI.
	 * @param inputStream InputStream of the input data.
	 * @param outputStream OutputStream of the output data.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the input or output is not specified.
	 */
	public void transformData( InputStream inputStream, OutputStream outputStream )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.transformData( inputStream, outputStream );
	}

	/**
	 * Transform input data using the stylesheet pipe, output written to the result URI.
	 * @param inputReader Reader of the input data.
	 * @param outputURI URI of the output data.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the input or output is not specified.
	 */
	public void transformData( Reader inputReader, String outputURI )
		throws IOException, XSLTException, NullPointerException
	{
		pipe.transformData( inputReader, outputURI );
	}

	/**
	 * Transformer pipe for stylesheet transformations.
	 */
	private TransformerPipe pipe;
}

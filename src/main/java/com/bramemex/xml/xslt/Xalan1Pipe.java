package com.bramemex.xml.xslt;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;

import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTProcessor;
import org.apache.xalan.xslt.XSLTProcessorFactory;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

/**
 * Stylesheet transformation pipe based on the Apache Xalan1 transformer.
 */
public class Xalan1Pipe implements TransformerPipe
{
	/**
	 * Construct Transformer pipe by creating a processor.
	 */
	public Xalan1Pipe( ) throws XSLTException
	{
		try
		{
			pipeHead= XSLTProcessorFactory.getProcessor( );
		}
		catch ( SAXException e )
		{
			// ignored; a processor is created for each appended stylesheet
		}
		// The pipe starts empty; both ends stay null until the first stylesheet is appended.
		pipeTail= null;
		pipeHead= null;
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
		if ( pipeTail == null )
		{
			throw new XSLTException( "No transformer on which to set a parameter.");
		}
		// The value is wrapped in single quotes, so it always reaches the stylesheet as a string
		// literal. For example, abc is passed as 'abc'. Every processor in the chain, from the head
		// through each one's document handler, receives the parameter.
		for ( DocumentHandler proc= pipeHead; proc instanceof XSLTProcessor; proc= (( XSLTProcessor )proc ).getDocumentHandler( ))
		{
			(( XSLTProcessor )proc ).setStylesheetParam( name, "'" + value + "'");
		}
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
		appendStylesheet( new XSLTInputSource( stylesheet ));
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
		appendStylesheet( new XSLTInputSource( stylesheet.toURI( ).toString( )));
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
		appendStylesheet( new XSLTInputSource( stylesheet ));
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
		appendStylesheet( new XSLTInputSource( stylesheet ));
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
		// The parser resolves the input URI; the output is closed however the transformation ends.
		try ( OutputStream outputStream= openOutput( outputURI ))
		{
			transformData( new XSLTInputSource( inputURI ), outputStream );
		}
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
		try ( OutputStream outputStream= new BufferedOutputStream( new FileOutputStream( outputFile )))
		{
			transformData( new XSLTInputSource( inputFile.toURI( ).toString( )), outputStream );
		}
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
		transformData( new XSLTInputSource( inputStream ), outputStream );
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
		try ( OutputStream outputStream= openOutput( outputURI ))
		{
			transformData( new XSLTInputSource( inputReader ), outputStream );
		}
	}

	/**
	 * Add an XSLT stylesheet to the pipe for processing and compile it.  The stylesheet can be
	 * deleted after this method returns.
	 * @param stylesheet Stylesheet to add to the transformation pipe.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the stylesheet is not specified.
	 */
	private void appendStylesheet( XSLTInputSource stylesheet )
		throws IOException, XSLTException, NullPointerException
	{
		XSLTProcessor proc;
		try
		{
			// Each stylesheet gets its own processor, which keeps that compiled stylesheet.
			proc= XSLTProcessorFactory.getProcessor( );
			proc.setStylesheet( proc.processStylesheet( stylesheet ));
		}
		catch ( SAXException e )
		{
			throw new XSLTException( "Cannot compile XSLT stylesheet.", e );
		}

		if ( pipeHead == null )
		{
			pipeHead= proc;
		}
		else
		{
			// The previous tail's output is sent to the new processor, which extends the chain in
			// append order.
			pipeTail.setDocumentHandler( proc );
		}

		pipeTail= proc;
	}

	/**
	 * Transform input data using the stylesheet pipe, output written to the output stream.
	 * @param inputSource InputSource of the data.
	 * @param outputStream OutputStream of the data.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the input or output is not specified.
	 */
	public void transformData( XSLTInputSource inputSource, OutputStream outputStream )
		throws IOException, XSLTException, NullPointerException
	{
		if ( pipeTail == null )
		{
			throw new XSLTException( "No transformation stylesheets are defined." );
		}

		XSLTResultTarget result;
		// A single stylesheet writes directly to the stream. With several, the input enters the
		// head's document handler and the tail serializes to the stream using its own stylesheet's
		// serializer.
		if ( pipeHead == pipeTail )
		{
			result= new XSLTResultTarget( outputStream );
		}
		else
		{
			result= new XSLTResultTarget( pipeHead.getDocumentHandler( ));
			try
			{
				pipeTail.setDocumentHandler( pipeTail.getStylesheet( ).getSAXSerializer( outputStream ));
			}
			catch ( SAXException ex )
			{
				throw new XSLTException( "SAXException=" + ex, ex );
			}
		}

		try
		{
			pipeHead.getStylesheet( ).process( inputSource, result );
			// The stream is closed only after processing succeeds; on a SAXException it stays
			// open.
			outputStream.close( );
		}
		catch ( SAXException e )
		{
			throw new XSLTException( "Cannot process XSLT stylesheets.", e );
		}
	}

	/**
	 * Opens the output named by a file URI or by a plain file path.
	 */
	private static OutputStream openOutput( String outputURI ) throws IOException
	{
		return new BufferedOutputStream( new FileOutputStream( outputURI.startsWith( "file:" ) ? new File( URI.create( outputURI )) : new File( outputURI )));
	}

	/**
	 * The first processor in the stylesheet pipe, to which data input.
	 */
	private XSLTProcessor pipeHead;

	/**
	 * The last processor in the stylesheet pipe, to which data output.
	 */
	private XSLTProcessor pipeTail;
}

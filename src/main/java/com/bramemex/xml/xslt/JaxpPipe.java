package com.bramemex.xml.xslt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Stylesheet transformation pipe based on the JAXP transformer.
 */
public class JaxpPipe implements TransformerPipe
{
	/**
	 * Construct Transformer pipe by creating a factory.
	 */
	public JaxpPipe( ) throws XSLTException
	{
		try
		{
			// A factory that is not a SAXTransformerFactory causes a ClassCastException here,
			// which the catch below turns into an XSLTException.
			transFactory= ( SAXTransformerFactory )TransformerFactory.newInstance( );
		}
		catch ( Exception e )
		{
			throw new XSLTException( "No transformer factory available.", e );
		}

		// Both features are required. The reader feeds the first handler as a SAX source, and each
		// stylesheet passes its output to the next through a SAXResult.
		if ( ! transFactory.getFeature( SAXSource.FEATURE ) ||
			 ! transFactory.getFeature( SAXResult.FEATURE ) )
		{
			throw new XSLTException( "XML transformer does not support the necessary SAXSource and SAXResult types." );
		}

		try
		{
			// This reader is shared by every transformation done through this pipe and always
			// feeds the first stylesheet.
			reader= XMLReaderFactory.createXMLReader( );
		}
		catch ( Exception e )
		{
			throw new XSLTException( "Cannot create an XML reader.", e );
		}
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
		// The parameter is set on the transformer of every stylesheet appended so far.
		if ( pipeTail == null )
		{
			throw new XSLTException( "No transformer on which to set a parameter.");
		}
		for ( int i= 0; i < handlers.size( ); i++ )
		{
			(( TransformerHandler )handlers.elementAt( i )).getTransformer( ).setParameter( name, value );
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
		appendStylesheet( new StreamSource( stylesheet ));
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
		appendStylesheet( new StreamSource( stylesheet ));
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
		appendStylesheet( new StreamSource( stylesheet ));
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
		appendStylesheet( new StreamSource( stylesheet ));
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
		transformData( new InputSource( inputURI ), new StreamResult( outputURI ));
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
		// The parser opens the input file from its URI and closes it.
		transformData( new InputSource( inputFile.toURI( ).toString( )),
					   new StreamResult( outputFile ));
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
		transformData( new InputSource( inputStream ), new StreamResult( outputStream ));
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
		transformData( new InputSource( inputReader ), new StreamResult( outputURI ));
	}

	/**
	 * Add an XSLT stylesheet to the pipe for processing and compile it.  The stylesheet can be
	 * deleted after this method returns.
	 * @param stylesheet Stylesheet to add to the transformation pipe.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the stylesheet is not specified.
	 */
	private void appendStylesheet( StreamSource stylesheet )
		throws IOException, XSLTException, NullPointerException
	{
		try
		{
			TransformerHandler handler = transFactory.newTransformerHandler( stylesheet );

			// The first stylesheet becomes the reader's content handler. Each later one is linked
			// as the SAX result of the previous tail, so stylesheets run in the order they were
			// appended.
			if ( pipeTail == null )
			{
				reader.setContentHandler( handler );
			}
			else
			{
				pipeTail.setResult( new SAXResult( handler ));
			}
			pipeTail= handler;
			handlers.addElement( handler );
		}
		catch ( TransformerConfigurationException e )
		{
			throw new XSLTException( "XML transformer is not properly configured.", e );
		}
		catch ( TransformerFactoryConfigurationError e )
		{
			throw new XSLTException( "XML transformer factory is not properly configured.", e );
		}
	}

	/**
	 * Transform input data using the stylesheet pipe, output written to the result URI.
	 * @param input InputSource of the data.
	 * @param output StreamResult of the data.
	 * @exception IOException Thrown on an I/O error.
	 * @excpt XSLTException Thrown on an XSLT processing exception.
	 * @exception NullPointerException Thrown if the input or output is not specified.
	 */
	private void transformData( InputSource input, StreamResult output )
		throws IOException, XSLTException, NullPointerException
	{
		if ( pipeTail == null )
		{
			throw new XSLTException( "No transformation stylesheets are defined." );
		}

		try
		{
			// The result is set on the tail for each call, so any earlier output target is
			// replaced.
			pipeTail.setResult( output );
			reader.parse( input );
			// Only results backed by an OutputStream are closed here. Results made from a URI or a
			// File have no stream to close at this point.
			if ( output.getOutputStream( ) != null )
			{
				output.getOutputStream( ).close( );
			}
		}
		catch ( FactoryConfigurationError e )
		{
			throw new XSLTException( "XML transformer factory is not properly configured.", e );
		}
		catch ( SAXException e )
		{
			throw new XSLTException( "XML parsing error.", e );
		}
	}

	/** 
	 * Factory for TransformerHandler's from the platform default implementation.
	 */
	private SAXTransformerFactory transFactory;

	/**
	 * The last handler in the stylesheet pipe, to which data output.
	 */
	private TransformerHandler pipeTail;

	/**
	 * Every handler in the stylesheet pipe, in the order appended.
	 */
	private Vector handlers= new Vector( );

	/**
	 * SAXReader for the stylesheet pipe, whose output goes to the first stylesheet in the pipe.
	 */
	private XMLReader reader;
}

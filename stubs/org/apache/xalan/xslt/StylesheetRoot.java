/*
 * Stand-in for the Xalan-Java 1 API (org.apache.xalan.xslt), which no registry serves; the work is
 * handed to the JDK's JAXP transformer.  Only the members that Xalan1Pipe calls are here.
 */
package org.apache.xalan.xslt;

import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.DocumentHandler;
import org.xml.sax.SAXException;

/**
 * A compiled stylesheet, owned by the processor that compiled it.
 */
public class StylesheetRoot
{
	StylesheetRoot( XSLTProcessor owner, Templates templates )
	{
		this.owner= owner;
		this.templates= templates;
	}

	/**
	 * Transforms the input with the owning processor's parameters, to a stream or a document handler.
	 */
	public void process( XSLTInputSource input, XSLTResultTarget target ) throws SAXException
	{
		try
		{
			Transformer transformer= templates.newTransformer( );
			owner.applyParams( transformer );
			Result result= ( target.byteStream != null )
				? new StreamResult( target.byteStream )
				: new SAXResult( XSLTProcessor.toContentHandler( target.documentHandler ));
			transformer.transform( new SAXSource( input ), result );
		}
		catch ( TransformerException e )
		{
			throw new SAXException( e );
		}
	}

	/**
	 * Returns a document handler that writes what it receives to the stream, by this stylesheet's
	 * xsl:output settings.
	 */
	public DocumentHandler getSAXSerializer( OutputStream out ) throws SAXException
	{
		try
		{
			TransformerHandler serializer= owner.factory.newTransformerHandler( );
			serializer.getTransformer( ).setOutputProperties( templates.getOutputProperties( ));
			serializer.setResult( new StreamResult( out ));
			return XSLTProcessor.toDocumentHandler( serializer );
		}
		catch ( TransformerException e )
		{
			throw new SAXException( e );
		}
	}

	private XSLTProcessor owner;

	Templates templates;
}

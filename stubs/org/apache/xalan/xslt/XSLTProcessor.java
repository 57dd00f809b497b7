/*
 * Stand-in for the Xalan-Java 1 API (org.apache.xalan.xslt), which no registry serves; the work is
 * handed to the JDK's JAXP transformer.  Only the members that Xalan1Pipe calls are here.
 */
package org.apache.xalan.xslt;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.ParserAdapter;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * An XSLT processor holding one compiled stylesheet and its parameters.  As a document handler it
 * transforms the document it receives through that stylesheet and sends the result on to its own
 * document handler.
 */
public class XSLTProcessor implements DocumentHandler
{
	XSLTProcessor( ) throws SAXException
	{
		try
		{
			factory= ( SAXTransformerFactory )TransformerFactory.newInstance( );
		}
		catch ( ClassCastException e )
		{
			throw new SAXException( "The JAXP transformer factory does not support SAX." );
		}
	}

	/**
	 * Sets a stylesheet parameter to the string value of an XPath expression.
	 */
	public void setStylesheetParam( String name, String expression )
	{
		try
		{
			params.put( name, XPathFactory.newInstance( ).newXPath( ).evaluate( expression, ( Object )null ));
		}
		catch ( XPathExpressionException e )
		{
			throw new IllegalArgumentException( "Invalid XPath expression: " + expression, e );
		}
	}

	/**
	 * Compiles a stylesheet.
	 */
	public StylesheetRoot processStylesheet( XSLTInputSource stylesheet ) throws SAXException
	{
		try
		{
			return new StylesheetRoot( this, factory.newTemplates( new SAXSource( stylesheet )));
		}
		catch ( TransformerException e )
		{
			throw new SAXException( e );
		}
	}

	public void setStylesheet( StylesheetRoot stylesheet ) { this.stylesheet= stylesheet; }

	public StylesheetRoot getStylesheet( ) { return stylesheet; }

	public void setDocumentHandler( DocumentHandler documentHandler ) { this.documentHandler= documentHandler; }

	public DocumentHandler getDocumentHandler( ) { return documentHandler; }

	public void startDocument( ) throws SAXException
	{
		try
		{
			TransformerHandler handler= factory.newTransformerHandler( stylesheet.templates );
			applyParams( handler.getTransformer( ));
			handler.setResult( new SAXResult( toContentHandler( documentHandler )));
			input= toDocumentHandler( handler );
		}
		catch ( TransformerException e )
		{
			throw new SAXException( e );
		}
		input.startDocument( );
	}

	public void endDocument( ) throws SAXException { input.endDocument( ); }

	public void startElement( String name, AttributeList atts ) throws SAXException { input.startElement( name, atts ); }

	public void endElement( String name ) throws SAXException { input.endElement( name ); }

	public void characters( char[ ] ch, int start, int length ) throws SAXException { input.characters( ch, start, length ); }

	public void ignorableWhitespace( char[ ] ch, int start, int length ) throws SAXException { input.ignorableWhitespace( ch, start, length ); }

	public void processingInstruction( String target, String data ) throws SAXException { input.processingInstruction( target, data ); }

	public void setDocumentLocator( Locator locator ) { }

	void applyParams( Transformer transformer )
	{
		for ( Map.Entry<String, String> param : params.entrySet( ))
		{
			transformer.setParameter( param.getKey( ), param.getValue( ));
		}
	}

	/**
	 * Feeds SAX 1 events into a SAX 2 handler.
	 */
	static DocumentHandler toDocumentHandler( ContentHandler handler ) throws SAXException
	{
		try
		{
			ParserAdapter adapter= new ParserAdapter( SAXParserFactory.newInstance( ).newSAXParser( ).getParser( ));
			adapter.setContentHandler( handler );
			return adapter;
		}
		catch ( ParserConfigurationException e )
		{
			throw new SAXException( e );
		}
	}

	/**
	 * Feeds SAX 2 events into a SAX 1 handler.  SAX 1 has no namespace events, so each prefix
	 * mapping becomes an xmlns attribute of the element that follows it.
	 */
	static ContentHandler toContentHandler( DocumentHandler handler ) throws SAXException
	{
		XMLReaderAdapter adapter= new XMLReaderAdapter( )
		{
			public void startPrefixMapping( String prefix, String uri )
			{
				declarations.addAttribute( "", "", prefix.length( ) == 0 ? "xmlns" : "xmlns:" + prefix, "CDATA", uri );
			}

			public void startElement( String uri, String localName, String qName, Attributes atts ) throws SAXException
			{
				AttributesImpl all= declarations;
				declarations= new AttributesImpl( );
				for ( int i= 0; i < atts.getLength( ); i++ )
				{
					if ( all.getIndex( atts.getQName( i )) < 0 )
					{
						all.addAttribute( atts.getURI( i ), atts.getLocalName( i ), atts.getQName( i ), atts.getType( i ), atts.getValue( i ));
					}
				}
				super.startElement( uri, localName, qName, all );
			}

			private AttributesImpl declarations= new AttributesImpl( );
		};
		adapter.setDocumentHandler( handler );
		return adapter;
	}

	SAXTransformerFactory factory;

	private StylesheetRoot stylesheet;

	private DocumentHandler documentHandler;

	private DocumentHandler input;

	private Map<String, String> params= new HashMap<String, String>( );
}

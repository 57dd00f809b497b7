package com.bramemex.util.sql;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Stores parsed query data of a RUN operation or an SQL query.
 * <p>
 * This class also handles the conversion between Java data and the 
 * XML format a query is packaged into.
 */
public class Query implements DocumentHandler {

	/**
	 * The SQL query string.
	 */
	private String query = new String();
	
	/**
	 * Returns the SQL query string.
	 * @return The SQL query string.
	 */
	public String getQuery( ) {
		return query;
	}
	
	/**
	 * Sets the SQL query string.
	 * @param value The SQL query string.
	 */
	public void setQuery( String value ) {
		query = value;
	}

	/**
	 * Returns the SQL query side effect result name.
	 * @return The SQL query side effect result name.
	 */
	public String getResultName( ) {
		return resultName;
	}
	
	/**
	 * Sets the SQL query side effect result name.
	 * @param value The SQL query side effect result name.
	 */
	public void setResultName( String value ) {
		resultName = value;
	}

	/**
	 * Return the maximum number of rows to return.
	 * @return The maximum number of rows to return; 0=unlimited.
	 */
	public long getQueryRowLimit( ) {
		return queryRowLimit;
	}
	
	/**
	 * Sets the maximum number of rows to return.
	 * @param value The maximum number of rows to return; 0=unlimited.
	 */
	public void setQueryRowLimit( long value ) {
		queryRowLimit = value;
	}

	/**
	 * Return the query timeout value.
	 * @return The query timeout value in seconds.
	 */
	public int getQueryTimeOut( ) {
		return queryTimeOut;
	}
	
	/**
	 * Sets the query timeout value.
	 * @param value The query timeout value in seconds.
	 */
	public void setQueryTimeOut( int value ) {
		queryTimeOut = value;
	}

	/**
	 * Returns the LOB operation.
	 * @return The LOB operation.
	 */
	public int getLobOperation( ) {
		return lobOperation;
	}
	
	/**
	 * Sets the LOB operation on all BLOB and CLOB return data.
	 * @param value The LOB operation.
	 */
	public void setLobOperation( int value ) {
		lobOperation = value;
	}

	/**
	 * Return the largest LOB size to process.
	 * @return The largest LOB size to process.
	 */
	public int getLobSizeLimit( ) {
		return lobSizeLimit;
	}
	
	/**
	 * Sets the largest LOB size to process.
	 * @param value The largest LOB size to process.
	 */
	public void setLobSizeLimit( int value ) {
		lobSizeLimit = value;
	}

	/**
	 * Return the mime extension mapping string.
	 * @return Mime extension mapping string.
	 */
	public String getLobMimeExt( ) {
		return lobMimeExt;
	}
	
	/**
	 * Return the autocommit mode.
	 * @return The autocommit mode.
	 */
	public int getAutoCommit( ) {
		return autoCommit;
	}
	
	/**
	 * Sets the autocommit mode.
	 * @param value The autocommit mode.
	 */
	public void setAutoCommit( int value ) {
		autoCommit = value;
	}

	/**
	 *  Returns the LOB mime mapping mode.
	 * @return The LOB mime mapping mode.
	 */
	public int getLobMimeMapping( ) {
		return lobMimeMapping;
	}
	
	/**
	 * Sets the LOB mime mapping mode and the mime type string of the mapping.
	 * @param mappingType Whether LOB mime mapping should be done and where from.
	 * @param map The mime type map string for mapping mime types to filetypes.
	 */
	public void setLobMimeMapping( int mappingType, String map ) {
		lobMimeMapping = mappingType;
		// With mapping turned off, the extension string is cleared no matter which map is passed,
		// so lobMimeExt is empty whenever the mode is LOB_MIME_NONE.
		if ( mappingType == LOB_MIME_NONE ) {
			lobMimeExt = "";
		} else {
			lobMimeExt = map;
		}
	} 

	/**
	 * Process XML query data into Java query data.
	 */
	public final void parse( String xml )
	{
		// The string is parsed as XML; if parsing fails at any point, the whole string becomes the
		// query text.
		InputSource in = new InputSource( new StringReader( xml ) );

		// Every parse or configuration failure below falls back to using the raw input as the
		// query text. Plain SQL without XML markup therefore still works. Attributes handled
		// before the failure keep the values already set.
		try
		{
			// Use default (non-validating) parser
			SAXParserFactory spf = SAXParserFactory.newInstance( );
			// Do not resolve external entities in the query data
			spf.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			spf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

			SAXParser sp = spf.newSAXParser( );
			Parser parser = sp.getParser( );

			// Parse callbacks write straight into this instance's fields. Nothing is reset first,
			// so values from an earlier parse stay unless the new XML sets them again.
			parser.setDocumentHandler( this );
			parser.parse( in );
		}
		catch( ParserConfigurationException pcex )
		{
			// SAXParser's cannot be configured.
			setQuery( xml );
		} 
		catch( SAXParseException err ) { 
			setQuery( xml );
		} catch ( SAXException e ) {
			// no use if we cannot parse the xml information as an sql
			setQuery( xml );
		} catch ( IOException ie ) {
			// no use if we cannot parse the xml information as an sql
			setQuery( xml );
		} catch ( NumberFormatException ne ) {
			// a numeric attribute that is not a number
			setQuery( xml );
		}
	}
	/**
	 * XML DocumentHandler interface method.
	 */
	public final void startDocument( ) { }

	/**
	 * XML DocumentHandler interface method.
	 */
	public final void endDocument( ) { }

	/**
	 * XML DocumentHandler interface method.
	 */
     public final void startElement( String name, AttributeList atts ) throws SAXException {
       
       // RUN attributes map onto the query settings. Attributes not listed here are skipped, and a
       // missing attribute leaves the current value unchanged.
       if ( name.equals("RUN") ) {
         for ( int i = 0; atts != null && i < atts.getLength(); i++) {
           if ( atts.getName( i ).equals("autoCommit") )
             setAutoCommit( Integer.parseInt( atts.getValue( i ) ));
           else if ( atts.getName( i ).equals("resultName") )
             setResultName ( atts.getValue( i ));
           else if ( atts.getName( i ).equals("rowLimit") )
             setQueryRowLimit ( Long.parseLong( atts.getValue( i )));
           else if ( atts.getName( i ).equals("timeOut") )
             setQueryTimeOut ( Integer.parseInt( atts.getValue( i )));
         }
         
       } else if ( name.equals("LOB") ) {
         // Sentinels for "attribute not seen". The mime mapping is applied only once both
         // attributes have been read, whatever their order.
         int mapping = -1;
         String ext  = null;
         for (int i = 0; atts != null && i < atts.getLength(); i++) {
           if ( atts.getName( i ).equals("operation") )
             setLobOperation(Integer.parseInt( atts.getValue( i )));
           else if ( atts.getName( i ).equals("sizeLimit") )
             setLobSizeLimit(Integer.parseInt( atts.getValue( i )));
           else if ( atts.getName( i ).equals("mimeMapping") )
             mapping = Integer.parseInt( atts.getValue( i ));
           else if ( atts.getName( i ).equals("mimeExt") )
             ext = atts.getValue( i );
         }
         // Both mimeMapping and mimeExt must be present. If either is missing, the earlier mapping
         // mode and extension string are kept together.
         if ( mapping != -1 && ext != null )
           setLobMimeMapping( mapping, ext );
       }
    }

	/**
	 * XML DocumentHandler interface method.
	 */
    public final void endElement( String name ) throws SAXException {
       // The collected text is used only when SQL closes. The buffer is cleared after every end
       // tag, so the query holds only the characters since the previous closing tag, with
       // surrounding whitespace trimmed.
       if ( name.equals("TRANSFORM") ) {                       // TRANSFORM content is ignored
       } else if ( name.equals("SQL") )
         setQuery( elementData.toString( ).trim( ) );
       elementData = new StringBuffer( 10 );
    }

	/**
	 * XML DocumentHandler interface method.
	 */
	public final void characters( char[ ] buf, int offset, int len ) 
		throws SAXException
	{
		// A parser may split one text run over several calls, so the chunks are appended until the
		// next end tag.
		elementData.append( new String( buf, offset, len ) );
	}

	/**
	 * XML DocumentHandler interface method.
	 */
	public final void ignorableWhitespace( char[ ] buf, int offset, int len ) { }
	
	/**
	 * XML DocumentHandler interface method.
	 */
	public final void processingInstruction( String target, String data ) { }

	/**
	 * XML DocumentHandler interface method.
	 */
	public final void setDocumentLocator( Locator locator ) { }
	
	/**
	 * Convert the data stored in this instance into its XML format.
	 * @return The XML format data.
	 */
	public final String toXml( ) {
  		
  		// The output has the form QUERY with children RUN, LOB, TRANSFORM and SQL. parse reads
  		// back the RUN and LOB attributes and the SQL text.
  		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance( );
 			DocumentBuilder db = dbf.newDocumentBuilder( );
  			Document doc = db.newDocument( );
  			Element root = doc.createElement( "QUERY" );
            Element qs = doc.createElement( "RUN" );
            qs.setAttribute( "rowLimit",   ""+getQueryRowLimit( ) );
            qs.setAttribute( "timeOut",    ""+getQueryTimeOut( ) );
            qs.setAttribute( "autoCommit", ""+getAutoCommit( ) );
            qs.setAttribute( "resultName", getResultName( ) );
            root.appendChild( qs );

            Element ls = doc.createElement( "LOB" );
            ls.setAttribute( "operation",   ""+getLobOperation( ) );
            ls.setAttribute( "sizeLimit",   ""+getLobSizeLimit( ) );
            ls.setAttribute( "mimeMapping", ""+getLobMimeMapping( ) );
            ls.setAttribute( "mimeExt",     getLobMimeExt( ) );
            root.appendChild( ls );

            Element t  = doc.createElement( "TRANSFORM" );
            root.appendChild( t );

            // printNode copies text node values verbatim, so the markup characters are escaped
            // here. For example, a<b & 'c' becomes a&lt;b &amp; &apos;c&apos;.
            StringBuffer q = new StringBuffer( getQuery().length() );
			// escape XML special characters, printNode writes text as is
			for ( int i = 0; i < getQuery().length(); i++ ) {
				if ( getQuery().charAt(i) == '>' )
					q.append( "&gt;" );
				else if ( getQuery().charAt(i) == '<' )
					q.append( "&lt;" );
				else if ( getQuery().charAt(i) == '\'' )
					q.append( "&apos;" );			
				else if ( getQuery().charAt(i) == '\"' )
					q.append( "&quot;" );
				else if ( getQuery().charAt(i) == '&' )
					q.append( "&amp;" );
				else
					q.append( getQuery().charAt(i) );
			}

            // The text node is written with a newline after it and between tags. parse trims the
            // SQL text, so the query reads back unchanged.
            t = doc.createElement("SQL");
			t.appendChild( doc.createTextNode( q.toString( ) ));
            root.appendChild( t );

   			doc.appendChild( root );
			// A fresh buffer for each call, so the output of an earlier call is not repeated.
			ret = new StringBuffer( 1000 );
            printNode( doc ); 			
  		} catch ( ParserConfigurationException pex ) {
  			System.out.println( "ParserConfigurationException=" + pex );
		}
		return  ret.toString( ); 
   }
	
	/**
	 * Append the DOM node and its children to the output buffer.
	 * @param node The node to output.
	 */
    private void printNode( Node node )
    {
        int type = node.getNodeType( );
        switch ( type )
        {
        // print document
        case Node.DOCUMENT_NODE:
           // Only the declaration is written for the document node; the root element follows
           // through the child loop.
           ret.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
            break;

        // print element with attributes
        case Node.ELEMENT_NODE:
           // Attribute values are written between double quotes, with &, < and " escaped.
           ret.append( "<" + node.getNodeName( ));

            NamedNodeMap nnm = node.getAttributes( );
            if ( nnm != null )
            {
                int len = nnm.getLength( );
                Attr attr;
                for ( int i = 0; i < len; i++ )
                {
                    attr = ( Attr )nnm.item( i );
                    ret.append( " " + attr.getNodeName( ) + "=\"" +
                                attr.getNodeValue( ).replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( "\"", "&quot;" ) + "\"" );
                }
            }
            ret.append( ">\n" );
            break;

        // handle entity reference nodes
        case Node.ENTITY_REFERENCE_NODE:
           ret.append( "&" + node.getNodeName( ) + ";\n" );
            break;

        // print cdata sections
        case Node.CDATA_SECTION_NODE:
           ret.append( "<![CDATA[" + node.getNodeValue( ) + "]]>\n" );
            break;

        // print text
        case Node.TEXT_NODE:
           ret.append( node.getNodeValue( ) + "\n" );
            break;

        // print processing instruction
        case Node.PROCESSING_INSTRUCTION_NODE:
           ret.append( "<?" + node.getNodeName( ));
            String data = node.getNodeValue( );
            if ( data != null && data.length( ) > 0 )
            {
               ret.append( ' ' );
               ret.append( data );
            }
           ret.append( "?>\n" );
           break;
		default:
			break;
        }

        // print children recursively, if any
        for ( Node child = node.getFirstChild( ); child != null; child = child.getNextSibling( ))
        {
            printNode( child );
        }

        // The closing tag comes after all children, so nesting in the output matches the DOM tree.
        if ( type == Node.ELEMENT_NODE )
        {
           ret.append( "</" + node.getNodeName( ) + ">\n" );
        }
    }
	/**
	 * XML output buffer.
	 */
	private StringBuffer ret = new StringBuffer( 1000 );
	
	/**
	 * Unprocessed data of an element.
	 */
	private StringBuffer elementData = new StringBuffer( 100 );

    /**
	 * Query timeout.
	 */	
    private int queryTimeOut = 0;

    /**
	 * Maximum number of rows to retrieve.
	 */	
    private long queryRowLimit = 0;

    /**
	 * Name to describe the RUN operation or SQL query for side effect results.
	 */	
    private String resultName = new String( );

    /**
     * LOB(s) (BLOB/CLOB) operations supported
     */
    public static int LOB_OMIT     = 0;    // discard the LOB
    public static int LOB_RETRIEVE = 1;    // store as file
    public static int LOB_EMBED  = 2;    // embed in response
    private int lobOperation = LOB_OMIT;  // LOB operation mode
    private int lobSizeLimit = 0;            // Limit the size to process

    /**
     * Mime type mapping modes for LOB(s) (BLOB/CLOB).
     */
    public static int LOB_MIME_NONE   = 0;  // Do not do mime type mapping
    public static int LOB_MIME_STATIC = 1;  // Do mime type mapping based on client
    public static int LOB_MIME_COLUMN = 2;  // Do mime type mapping based on the default mapping
    private int lobMimeMapping = LOB_MIME_NONE;   // mime type to file extension transformation
    private String lobMimeExt = new String( );    // mime map
	
    /**
     * AutoCommit modes supported.
     */
    public static int COMMIT_ATEND  = 0;   // commit at the end of the query
    public static int COMMIT_EVERY  = 1;   // commit after every statement
    public static int COMMIT_OFF    = 2;   // no commit per default
    private int autoCommit = COMMIT_ATEND;      // default

}

/*
 * Stand-in for the Xalan-Java 1 API (org.apache.xalan.xslt), which no registry serves; the work is
 * handed to the JDK's JAXP transformer.  Only the members that Xalan1Pipe calls are here.
 */
package org.apache.xalan.xslt;

import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.InputSource;

/**
 * An input to an XSLT processor: a stylesheet or the data to transform.
 */
public class XSLTInputSource extends InputSource
{
	public XSLTInputSource( String systemId ) { super( systemId ); }

	public XSLTInputSource( InputStream byteStream ) { super( byteStream ); }

	public XSLTInputSource( Reader characterStream ) { super( characterStream ); }
}

/*
 * Stand-in for the Xalan-Java 1 API (org.apache.xalan.xslt), which no registry serves; the work is
 * handed to the JDK's JAXP transformer.  Only the members that Xalan1Pipe calls are here.
 */
package org.apache.xalan.xslt;

import org.xml.sax.SAXException;

/**
 * Creates XSLT processors.
 */
public class XSLTProcessorFactory
{
	public static XSLTProcessor getProcessor( ) throws SAXException
	{
		return new XSLTProcessor( );
	}
}

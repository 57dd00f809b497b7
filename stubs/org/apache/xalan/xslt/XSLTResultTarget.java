/*
 * Stand-in for the Xalan-Java 1 API (org.apache.xalan.xslt), which no registry serves; the work is
 * handed to the JDK's JAXP transformer.  Only the members that Xalan1Pipe calls are here.
 */
package org.apache.xalan.xslt;

import java.io.OutputStream;

import org.xml.sax.DocumentHandler;

/**
 * The target of a transformation: a byte stream or a SAX 1 document handler.
 */
public class XSLTResultTarget
{
	public XSLTResultTarget( OutputStream byteStream ) { this.byteStream= byteStream; }

	public XSLTResultTarget( DocumentHandler documentHandler ) { this.documentHandler= documentHandler; }

	OutputStream byteStream;

	DocumentHandler documentHandler;
}

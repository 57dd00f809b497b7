/*
 * Runs the same XSLT scenarios against both TransformerPipe implementations, StylesheetPipe and
 * Xalan1Pipe, so the two must behave alike. Each test gets its pipes from pipe or pipes, appends
 * stylesheets, then sets parameters and transforms. The run helper sends a string in as UTF-8
 * bytes and decodes the byte output as UTF-8. The tests cover chaining two stylesheets that share
 * a parameter, every stylesheet, input and output form, and the XSLTException thrown on misuse or
 * on a bad stylesheet.
 */
package com.bramemex.xml.xslt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PipeTest
{
	/**
	 * Opening tag shared by both stylesheets, which bind prefix s to urn:s; each constant appends
	 * its own body and the closing tag.
	 */
	static final String XSL= "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform' xmlns:s='urn:s' exclude-result-prefixes='s'>";

	/** Wraps the input's text, after the parameter who, in an element of namespace urn:s. */
	static final String WRAP= XSL + "<xsl:param name='who' select='\"nobody\"'/>"
		+ "<xsl:template match='/'><s:doc><xsl:value-of select='concat($who, \": \", /in)'/></s:doc></xsl:template></xsl:stylesheet>";

	/** Matches that element only by its namespace and appends the parameter who. */
	static final String GREET= XSL + "<xsl:output method='xml' omit-xml-declaration='yes'/><xsl:param name='who' select='\"nobody\"'/>"
		+ "<xsl:template match='/s:doc'><out><xsl:value-of select='concat(., \" \", $who)'/></out></xsl:template></xsl:stylesheet>";

	/** Kind 0 is StylesheetPipe (on JAXP), kind 1 Xalan1Pipe. */
	static TransformerPipe pipe( int kind ) throws XSLTException
	{
		// Any kind other than 0 gives a Xalan1Pipe.
		return ( kind == 0 ) ? new StylesheetPipe( ) : new Xalan1Pipe( );
	}

	static TransformerPipe[ ] pipes( ) throws XSLTException
	{
		return new TransformerPipe[ ] { pipe( 0 ), pipe( 1 ) };
	}

	static String run( TransformerPipe pipe, String input ) throws Exception
	{
		ByteArrayOutputStream out= new ByteArrayOutputStream( );
		pipe.transformData( new ByteArrayInputStream( input.getBytes( StandardCharsets.UTF_8 )), out );
		return out.toString( "UTF-8" );
	}

	@Test
	void twoStylesheetsChainedWithAParameter( ) throws Exception
	{
		// The loop runs once per implementation, and each pipe starts empty.
		for ( TransformerPipe pipe : pipes( ))
		{
			// WRAP's output feeds GREET, and GREET matches /s:doc only if the urn:s namespace
			// survives the hand-over between stylesheets.
			pipe.appendStylesheet( new StringReader( WRAP ));
			pipe.appendStylesheet( new StringReader( GREET ));
			// Trace: <in>hello</in> becomes <s:doc>world: hello</s:doc> through WRAP, then
			// <out>world: hello world</out> through GREET.
			pipe.setParameter( "who", "world" );
			// the parameter reaches both stylesheets
			assertEquals( "<out>world: hello world</out>", run( pipe, "<in>hello</in>" ), pipe.getClass( ).getName( ));
		}
	}

	@Test
	void everyInputAndOutputForm( @TempDir Path dir ) throws Exception
	{
		File xsl= dir.resolve( "greet.xsl" ).toFile( );
		File in= dir.resolve( "in.xml" ).toFile( );
		Files.writeString( xsl.toPath( ), GREET );
		Files.writeString( in.toPath( ), "<s:doc xmlns:s='urn:s'>hi</s:doc>" );
		for ( int kind= 0; kind < 2; kind++ )
		{
			// There are four fresh pipes of one kind, because each gets its stylesheet in a
			// different form.
			TransformerPipe[ ] byForm= { pipe( kind ), pipe( kind ), pipe( kind ), pipe( kind ) };
			byForm[ 0 ].appendStylesheet( xsl.getPath( ));
			byForm[ 1 ].appendStylesheet( xsl );
			byForm[ 2 ].appendStylesheet( new FileInputStream( xsl ));
			byForm[ 3 ].appendStylesheet( new FileReader( xsl ));
			File[ ] out= new File[ 4 ];
			for ( int form= 0; form < 4; form++ )
			{
				// A distinct who value per pipe makes the expected text, such as <out>hi
				// form2</out>, show which pipe wrote which file.
				byForm[ form ].setParameter( "who", "form" + form );
				out[ form ]= dir.resolve( kind + "-" + form + ".xml" ).toFile( );
			}
			// Each pipe also uses a different input and output form: URI strings, Files, byte
			// streams, and then a Reader into a path string.
			byForm[ 0 ].transformData( in.toURI( ).toString( ), out[ 0 ].toURI( ).toString( ));
			byForm[ 1 ].transformData( in, out[ 1 ] );
			byForm[ 2 ].transformData( new FileInputStream( in ), new FileOutputStream( out[ 2 ] ));
			byForm[ 3 ].transformData( new FileReader( in ), out[ 3 ].getPath( ));
			for ( int form= 0; form < 4; form++ )
			{
				// The message kind-form names the failing combination.
				assertEquals( "<out>hi form" + form + "</out>", Files.readString( out[ form ].toPath( )), kind + "-" + form );
			}
		}
	}

	@Test
	void mistakesGiveXSLTException( ) throws Exception
	{
		for ( TransformerPipe pipe : pipes( ))
		{
			// Transforming before any stylesheet is appended must throw.
			assertThrows( XSLTException.class, ( ) -> run( pipe, "<in/>" ));
			// So must setting a parameter before any stylesheet is appended.
			assertThrows( XSLTException.class, ( ) -> pipe.setParameter( "who", "x" ));
			// The match pattern /// is not valid, so compiling the stylesheet fails.
			assertThrows( XSLTException.class, ( ) -> pipe.appendStylesheet( new StringReader( XSL + "<xsl:template match='///'/></xsl:stylesheet>" )));
		}
	}
}

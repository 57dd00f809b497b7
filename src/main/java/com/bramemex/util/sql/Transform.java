/*
 * Holds where a transformation's data comes from, either an input file name or an object owner and
 * name, alongside a vector of stylesheets.
 */
package com.bramemex.util.sql;

import java.util.Vector;

/**
 * Stores xml or plain text.
 */
public class Transform {

	/**
	 * Data, input file
	 */
	private String inputFile = new String( );

	private String objOwner = new String( );
  	
  /** StyleSheets */
	Vector xsl = new Vector();

	private String objName = new String( );
	private String outputFile = new String( );

	public Transform( String filename ){		
		inputFile = filename;		
	}

	/**
	 * The input and output file names stay empty strings with this constructor.
	 */
	public Transform( String objOwner, String objName ){
		this.objOwner = objOwner;
		this.objName = objName;
	}
}

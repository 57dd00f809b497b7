package com.bramemex.util.ddl;

/**
 * Object to represent a data type.
 */

public class DataType {

	/**
	 * Name of the data type.
	 */
	private String name = new String();

	/**
	 * the JDBC data type (java.sql.Types.*).
	 */
	private int dataType = 0;

	/**
	 * The literal prefix or null if not required.
	 */
	private String prefix = null;

	/**
	 * The literal suffix or null if not required.
	 */
	private String suffix = null;

	/**
	 * Is this data type/column nullable?.
	 */
	private boolean nullable = true;

	/**
	 * Is this data type/column numeric?.
	 */
	private boolean numeric = false;

	/**
	 * Is this data type/column string?.
	 */
	private boolean string = false;

	/**
	 * Is this data type/column an adjunct string (ie FOR BIT DATA)?.
	 */
	private boolean forBitData = false;

	/**
	 * Is this data type a BLOB?.
	 */
	private boolean blob = false;

	/**
	 * param string to detail format of data type in CREATE TABLE statement.
	 */
	public String paramStr = null;

	/**
	 * Maximum Length of Type as long int.
	 */
	private long maxLength = 0;

	/**
	 * Minimum scale for type.
	 */
	private int minScale = 0;

	/**
	 * Maximum scale for type.
	 */
	private int maxScale = 0;

	/** default constructor. */
	public DataType() {
	}

	/**
	 * Creates a numeric type.
	 * @param inName name of data type
	 * @param inDataType JDBC type code (java.sql.Types.*)
	 * @param inMaxPrecision max column length
	 * @param inMinScale Minimum Scale supported
	 * @param inMaxScale Maximum Scale supported
	 * @param inNullable Can type be part of a null column
	 * @param inParams the params to modify column length
	 */
	public DataType(
		String inName,
		int inDataType,
		int inMaxPrecision,
		int inMinScale,
		int inMaxScale,
		boolean inNullable,
		String inParams) {

		// A numeric type always has empty literal prefix and suffix and is never FOR BIT DATA or a
		// BLOB.
		string = false;
		numeric = true;

		name = inName;
		dataType = inDataType;
		nullable = inNullable;
		forBitData = false;
		blob = false;
		prefix = "";
		suffix = "";
		// The maximum precision is widened from int to long because maxLength is shared with
		// string types.
		maxLength = inMaxPrecision;
		maxScale = inMaxScale;
		minScale = inMinScale;
		paramStr = inParams;

	}

	/**
	 * Creates a string type.
	 * @param inName name of data type
	 * @param inDataType JDBC type code (java.sql.Types.*)
	 * @param inLength Max length supported
	 * @param inNullable Can type be part of a null column
	 * @param inBlob Is this a BLOB datatype
	 * @param inPrefix String used to prefix literals
	 * @param inSuffix String used to suffix literals
	 * @param inParams the params to modify column length
	 */
	public DataType(
		String inName,
		int inDataType,
		long inLength,
		boolean inNullable,
		boolean inBlob,
		String inPrefix,
		String inSuffix,
		String inParams) {

		// Unlike the numeric constructor, this one keeps null prefix and suffix as given, and
		// forBitData keeps its default of false.
		string = true;
		numeric = false;

		name = inName;
		dataType = inDataType;
		maxLength = inLength;
		nullable = inNullable;
		blob = inBlob;
		prefix = inPrefix;
		suffix = inSuffix;
		// String types have no scale, so both scale bounds are zero.
		minScale = maxScale = 0;
		paramStr = inParams;
	}

	/**
	 * Creates a string type.
	 * @param inName name of data type
	 * @param inDataType JDBC type code (java.sql.Types.*)
	 * @param inLength Max length supported
	 * @param inNullable Can type be part of a null column
	 * @param inBlob Is this a BLOB datatype
	 * @param inPrefix String used to prefix literals
	 * @param inSuffix String used to suffix literals
	 * @param forBitData if true has FOR BIT DATA added
	 * @param inParams the params to modify column length
	 */
	public DataType(
		String inName,
		int inDataType,
		long inLength,
		boolean inNullable,
		boolean inBlob,
		String inPrefix,
		String inSuffix,
		boolean forBitData,
		String inParams) {

		string = true;
		numeric = false;

		name = inName;
		dataType = inDataType;
		maxLength = inLength;
		nullable = inNullable;
		blob = inBlob;
		prefix = inPrefix;
		suffix = inSuffix;
		minScale = maxScale = 0;
		// Without this qualifier the assignment would go to the parameter, since the parameter
		// hides the field.
		this.forBitData = forBitData;
		paramStr = inParams;
	}

	public int getDataType() {
		return dataType;
	}

	public long getMaxLength() {
		return maxLength;
	}

	public int getMaxScale() {
		return maxScale;
	}

	public int getMinScale() {
		return minScale;
	}

	public String getName() {
		return name;
	}

	public String getParamStr() {
		return paramStr;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public boolean isBlob() {
		return blob;
	}

	public boolean isForBitData() {
		return forBitData;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public boolean isString() {
		return string;
	}

	public void setBlob(boolean newBlob) {
		blob = newBlob;
	}

	public void setDataType(int newDataType) {
		dataType = newDataType;
	}

	public void setForBitData(boolean newForBitData) {
		forBitData = newForBitData;
	}

	/**
	 * This int overload is widened to long, so either form of setter stores the same field.
	 */
	public void setMaxLength(int newMaxLength) {
		maxLength = newMaxLength;
	}

	public void setMaxLength(long newMaxLength) {
		maxLength = newMaxLength;
	}

	public void setMaxScale(int newMaxScale) {
		maxScale = newMaxScale;
	}

	public void setMinScale(int newMinScale) {
		minScale = newMinScale;
	}

	public void setName(String newName) {
		name = newName;
	}

	public void setNullable(boolean newNullable) {
		nullable = newNullable;
	}

	/**
	 * The numeric and string flags are set independently, so nothing prevents both being true or
	 * both false.
	 */
	public void setNumeric(boolean newNumeric) {
		numeric = newNumeric;
	}

	public void setParamStr(String newParamStr) {
		paramStr = newParamStr;
	}

	public void setPrefix(String newPrefix) {
		prefix = newPrefix;
	}

	public void setString(boolean newString) {
		string = newString;
	}

	public void setSuffix(String newSuffix) {
		suffix = newSuffix;
	}

	public String toString() {

		// Prefix, suffix, BLOB and parameter string are left out of this summary, for example
		// "CHAR(1) Mlen=254 Mscale=0 mscale=0 numeric=false string=true null=true fbd=false".
		return name + "(" + dataType + ") Mlen=" + maxLength + " Mscale=" + maxScale + " mscale=" + minScale
			+ " numeric=" + numeric + " string=" + string + " null=" + nullable + " fbd=" + forBitData;
	}

}

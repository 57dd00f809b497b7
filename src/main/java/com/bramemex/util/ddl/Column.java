package com.bramemex.util.ddl;

/**
 * Object to represent a single column in a table.
 */
public class Column {

   /**
    * Column name.
    */
   private String   name = null;
   /**
    * Data type object for current column.
    */
   private DataType type = null;
   /**
    * Length as defined in metabase.
    */
   private int      length    = 0;
   /**
    * Precision as defined in metabase.
    */
   private int      precision = 0;
   /**
    * Scale as defined in metabase.
    */
   private int      scale     = 0;
   /**
    * Is column nullable (can it contain NULL)?
    */
   private boolean  nullable  = true;
   /**
    * If Column is a String of some sort is it FOR BIT DATA?
    */
   public boolean   forBitData = false;
   /**
    * Is column a primary key column?
    */
   private boolean  pKey    = false;

   /**
    * Returns the length of the Column.
    * @return int the length of the Column
    */
   public int getLength() {
        return length;
    }

   /**
    * Returns the name of the Column.
    * @return String the name of the Column
    */
   public String getName() {
        return name;
    }

   /**
    * Returns the precision of the Column.
    * @return int the precision of the Column
    */
   public int getPrecision() {
        return precision;
    }

   /**
    * Returns the scale of the Column.
    * @return int the scale of the Column
    */
   public int getScale() {
        return scale;
    }

   /**
    * Returns the type of the Column.
    * @return DataType the type of the Column
    */
   public DataType getType() {
        return type;
    }

   /**
    * The field behind this is public, so it can also be changed without going through
    * setForBitData.
    */
   public boolean isForBitData() {
        return forBitData;
    }

   public boolean isNullable() {
        return nullable;
    }

   /**
    * Nothing in this class enforces that a primary key column is also non-nullable.
    */
   public boolean isPKey() {
		return pKey;
	}

   public void setForBitData(boolean newForBitData) {
        forBitData = newForBitData;
    }

   /**
    * Sets the length of the Column.
    * @param newLength int the length of the Column
   */
   public void setLength(int newLength) {
        // Length, precision and scale are stored as given, with no check against the maximum
        // length or scale allowed by the DataType.
        length = newLength;
    }

   /**
    * Sets the name of the Column.
    * @param newName String the name of the Column
   */
   public void setName(String newName) {
        name = newName;
    }

   public void setNullable(boolean newNullable) {
        nullable = newNullable;
    }

   public void setPKey(boolean newPKey) {
  		pKey = newPKey;
  	}

   /**
    * Sets the precision of the Column.
    * @param newPrecision int the precision of the Column
   */
   public void setPrecision(int newPrecision) {
        precision = newPrecision;
    }

   /**
    * Sets the scale of the Column.
    * @param newScale int the scale of the Column
   */
   public void setScale(int newScale) {
        scale = newScale;
    }

   /**
    * The type starts out null until this is called, so callers of getType must be ready for null.
    */
   public void setType(DataType newType) {
        type = newType;
    }
}

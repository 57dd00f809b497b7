package com.bramemex.util.ddl;

import java.util.Vector;

/**
 * Object to represent a database table.
 */
public class Table {

	/**
	 * Vector representing columns.
	 */
   private Vector layout = new Vector();

   /**
    * pos is ignored and the column is always appended at the end.
    */
   public void addColumn(int pos, Column col) {
      layout.add(col);
   }

   public void addColumn(Column col) {
      addColumn(layout.size(), col);
   }

   public void deleteColumn(int pos) {
      // Throws ArrayIndexOutOfBoundsException when pos is outside the current columns.
      layout.removeElementAt(pos);
   }
}

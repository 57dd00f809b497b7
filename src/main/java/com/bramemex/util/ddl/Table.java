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
    * Inserts the column at pos; throws ArrayIndexOutOfBoundsException when pos is past the end.
    */
   public void addColumn(int pos, Column col) {
      layout.insertElementAt(col, pos);
   }

   public void addColumn(Column col) {
      addColumn(layout.size(), col);
   }

   public void deleteColumn(int pos) {
      // Throws ArrayIndexOutOfBoundsException when pos is outside the current columns.
      layout.removeElementAt(pos);
   }
}

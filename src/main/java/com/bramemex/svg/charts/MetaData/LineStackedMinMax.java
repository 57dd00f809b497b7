/*
 * Tracks the extremes of running row sums. A value set for a column is added to the sum at that
 * column's index and at every lower index, so by the end of a row index i holds the total of
 * columns i+1 onward, counting columns from 1.
 */
package com.bramemex.svg.charts.MetaData;

import java.util.Vector;

/**
 *  This specialized version of the MinMax class performs column summing.  Minimums and
 *  maximums are determined by the sums of the values in the columns for any one row.  This
 *  is appropriate for the rendering of line and column charts that are stacked (i.e. they
 *  present a line for each column).
 *
 */

class LineStackedMinMax extends MinMax
{
  protected Vector sums = new Vector(10, 10);

  public LineStackedMinMax()
  {
  }
  
  /*
   *  Set a new value for a column.
   */
  public void Set(int column, Double value)
                throws IllegalArgumentException
  {
    if (column <= 0)
    {
      throw new IllegalArgumentException("Column number out of range.");
    }
    if (column > sums.size())
    {
      sums.setSize(column);
      mins.setSize(column);
      maxs.setSize(column);
    }

    double sum;
    double dValue = value.doubleValue();

    // mins and maxs see every partial sum as well as the final one. A row of 3, -2, 5 gives sums
    // [6, 3, 5], and index 0 passes through 3, 1 and 6, recording a min of 1 and a max of 6.
    for (column--; column >= 0; column--)
    {
      if (sums.get(column) == null)
      {
        sum = dValue;
      }
      else
      {
        sum = ((Double)sums.get(column)).doubleValue() + dValue;
      }
      sums.set(column, new Double(sum));
      if (mins.get(column) == null)
      {
        mins.set(column, new Double(sum));
      }
      else
        if (((Double)mins.get(column)).doubleValue() > sum)
        {
          mins.set(column, new Double(sum));
        }
      if (maxs.get(column) == null)
      {
        maxs.set(column, new Double(sum));
      }
      else
        if (((Double)maxs.get(column)).doubleValue() < sum)
        {
          maxs.set(column, new Double(sum));
        }
    }
  }
 
  /*
   *  Go to a new row of column data.  This means clearing out all the sums.
   */
  public void EndRow()
  {
    int size = sums.size();
    
    for(int index=0; index < size; index++)
    {
      // Sums are reset to zero rather than null; the next row's values then add to 0.0, which
      // gives the same totals.
      sums.set(index, new Double(0));
    }
    super.EndRow();
  }
  }

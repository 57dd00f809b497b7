/*
 * Tracks stacked-column extremes in which positive values stack upward and negative values stack
 * downward from zero as separate stacks. It overrides the line-stacked summing to keep the
 * positive running sum in sums and the negative one in negSums, and feeds both to the inherited
 * mins and maxs.
 */
package com.bramemex.svg.charts.MetaData;

import java.util.Vector;

/**
 *  This specialized version of the LineStackedMinMax keeps a separate count of each
 *  columns total values and the total negative values and then uses those sums to
 *  come up with the appropriate minimum and maximum values.
 *
 */

class ColumnStackedMinMax extends LineStackedMinMax
{
  /**
   * Runs parallel to sums, index for index; Set always grows both vectors together.
   */
  protected Vector negSums = new Vector(10, 10);

  public ColumnStackedMinMax()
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
      negSums.setSize(column);
      mins.setSize(column);
      maxs.setSize(column);
    }

    double posSum = 0.0;
    double negSum = 0.0;
    double dValue = value.doubleValue();
    column--;
    
    // Each value updates every index from its own column down to 0. It is added to the positive
    // stack if above zero and to the negative stack if below zero. A row of 3, -2, 5 gives sums
    // [8, 5, 5] and negSums [-2, -2, 0], so index 0 records a max of 8 and a min of -2.
    for (; column >= 0; column--)
    {
      if (sums.get(column) == null)
      {
        posSum = dValue;
        if (posSum < 0.0)
        {
          posSum = 0.0;
        }
      }
      else
      {
        posSum = ((Double)sums.get(column)).doubleValue();
        if (dValue > 0.0)
        {
          posSum += dValue;
        }
      }
      sums.set(column, new Double(posSum));
      if (negSums.get(column) == null)
      {
        negSum = dValue;
        if (negSum > 0)
        {
          negSum = 0;
        }
      }
      else
      {
        negSum = ((Double)negSums.get(column)).doubleValue();
        if (dValue < 0.0)
        {
          negSum += dValue;
        }
      }
      negSums.set(column, new Double(negSum));
      if (mins.get(column) == null)
      {
        mins.set(column, new Double(negSum));
      }
      else
        if (((Double)mins.get(column)).doubleValue() > negSum)
        {
          mins.set(column, new Double(negSum));
        }
      if (maxs.get(column) == null)
      {
        maxs.set(column, new Double(posSum));
      }
      else
        if (((Double)maxs.get(column)).doubleValue() < posSum)
        {
          maxs.set(column, new Double(posSum));
        }
    }
  }
 
  /*
   *  Go to a new row of column data.  This means clearing out all the sums.
   */
  public void EndRow()
  {
    // Zeroes the negative stacks here; the positive sums are zeroed by LineStackedMinMax.EndRow,
    // which is reached through super.
    int size = negSums.size();
    
    for(int index=0; index < size; index++)
    {
        negSums.set(index, new Double(0.0));
    }
    super.EndRow();
  }
  }

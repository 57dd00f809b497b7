/*
 * Tracks running minimum and maximum values per column, with columns numbered from 1. Set widens
 * the stored vectors on demand and folds a value into its own column and every lower-numbered
 * column. As a result, column k holds the extremes of all values set at column k or higher. GetMin
 * and GetMax read those results and reject any column that has never been reached.
 */
package com.bramemex.svg.charts.MetaData;

import java.util.Vector;

/**
 * MinMax is a support class. It contains no customer accessible methods or
 * properties. Its primary purpose is to keep track of the absolute minimum and
 * absolute maximum values for each column.
 *
 */
class MinMax {

	/**
	 * Index i holds column i+1. After any Set returns, no entry up to the highest column set is
	 * null.
	 */
	protected Vector mins;
	protected Vector maxs;

	/**
	 * Constructor. All usage is internal.
	 */
	public MinMax() {
		mins = new Vector(10, 10);
		maxs = new Vector(10, 10);
	}

	/**
	 * Gets the minimum value for a column.
	 *
	 * @param column
	 *            The column for which the min is desired.
	 * @return The minimum value for the given column.
	 * @throws IllegalArgumentException
	 *             Column number out of range.
	 */
	public double GetMin(int column) throws IllegalArgumentException {
		int size = mins.size();
		// Valid columns run from 1 to size; zero, a negative number or a column past the highest
		// one set throws.
		if (column > 0 && column <= size) {
			return ((Double) mins.get(column - 1)).doubleValue();
		} else {
			throw new IllegalArgumentException("Column number out of range.");
		}
	}

	/**
	 * Gets the maximum value for a column.
	 *
	 * @param column
	 *            The column for which the max is desired.
	 * @return The maximum value for the given column.
	 * @throws IllegalArgumentException
	 *             Column number out of range.
	 */
	public double GetMax(int column) throws IllegalArgumentException {
		int size = maxs.size();
		// Same bounds rule as GetMin; the two vectors always have equal size.
		if (column > 0 && column <= size) {
			return ((Double) maxs.get(column - 1)).doubleValue();
		} else {
			throw new IllegalArgumentException("Column number out of range.");
		}
	}

	/**
	 * Sets the minimum and maximum for a given column and every column before
	 * it.
	 *
	 * @param column
	 *            The column for which the min and max are to be set.
	 * @param value
	 *            The new min and max values. If the value provided is less than
	 *            the minimum value for a column, then it becomes the new
	 *            minimum value. If the value is greater than the maximum value
	 *            for a column, then it becomes the new maximum value. If
	 *            neither condition applies, nothing is done.
	 */
	public void Set(int column, Double value) throws IllegalArgumentException {
		if (column <= 0) {
			throw new IllegalArgumentException("Column number out of range.");
		} else if (column > mins.size()) {
			// setSize pads with nulls, and the loop below fills each null with the first value
			// that reaches it.
			mins.setSize(column);
			maxs.setSize(column);
		}

		// Update the given column and every column before it
		for (column -= 1; column >= 0; column -= 1) {
			// Double.compareTo is used, so NaN counts as larger than every number and -0.0 as
			// smaller than 0.0.
			if (mins.get(column) == null)
				mins.set(column, value);
			else if (((Double) mins.get(column)).compareTo(value) > 0)
				mins.set(column, value);

			if (maxs.get(column) == null)
				maxs.set(column, value);
			else if (((Double) maxs.get(column)).compareTo(value) < 0)
				maxs.set(column, value);
		}
	}

	/**
	 * @see #Set(int, Double)
	 */
	public void Set(int column, double value) throws IllegalArgumentException {
		// The primitive is boxed and handed to the Double overload.
		Set(column, new Double(value));
	}

	/**
	 * Marks the end of a row. Does nothing.
	 */
	public void EndRow() {
	}

}

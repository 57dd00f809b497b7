/*
 * Holds chart settings on top of GraphData and derives axis scales from a parsed result set. Every
 * constructor and ParseData overload ends in ParseData(InputSource), which builds a DataParser,
 * sets row labels and rejects data that cannot be graphed. Chart settings are read by
 * ReadMetaDataFile, which hands this object to a MetaParser that calls the setters. Setting the
 * type, style or row labels runs ReCalculate, which rebuilds both axes from the parser's column
 * statistics through CalculateNumericScale. Parser is the shared state: until a result set is
 * loaded it is null, and recalculation is skipped. The type, style, font and color lists are built
 * on first request and then reused.
 */
package com.bramemex.svg.charts.MetaData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * MetaData holds those pieces of meta data not directly associated with actual
 * graph items, such as chart type and colors used, and calculates the axis
 * scales from the loaded result set.
 * <p>
 * The meta data is loaded with the ReadMetaDataFile method. MetaData inherits
 * from GraphData, and as such its usage is the same as the GraphData object.
 */

public class MetaData extends GraphData {
  
/**
 * Reference to parsed data.
 */
  private DataParser Parser;
  
/**
 * Supported chart types
 */
  private Vector ChartTypeList;
  
/**
 * Supported chart styles
 */
  private Vector ChartStyleList;
  
/**
 * Type for which the style list was last generated.
 */
  private String TypeUsedForStyleList;
  
/**
 * Supported fonts
 */
  private Vector FontNameList;
  
/**
 * Supported colors
 */
  private Vector ColorNameList;
  
/**
 * Generate a new, empty meta data object.
 */
  public MetaData() {
    // Parser stays null, so DataCanBeGraphed reports false and the setters skip axis recalculation
    // until ParseData is called.
    super(); // All initialization done in parent
  }
  
/**
 * Reads a result set into a MetaData object. Once this method completes
 * getting data into the MetaData object, you can call the ReadMetaDataFile
 * method to load the chart meta data.
 * 
 * @param inputData
 *            System identifier (URI) of the result set to read.
 */
  public MetaData(String inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    // The string becomes the InputSource system identifier, so the XML parser resolves and opens
    // it itself.
    ParseData(new InputSource(inputData));
  }
  
/**
 * Reads a result set into a MetaData object. Once this method completes
 * getting data into the MetaData object, you can call the ReadMetaDataFile
 * method to load the chart meta data.
 * 
 * @param inputData
 *            Result set to read.
 */
  public MetaData(File inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    // The bytes are decoded as UTF-8 through a reader, so an encoding declared inside the document
    // is not used to decode them.
    InputSource input = new InputSource(new BufferedReader(
        new InputStreamReader(new FileInputStream(inputData), "UTF-8")));
    ParseData(input);
  }
  
/**
 * Reads a result set into a MetaData object. Once this method completes
 * getting data into the MetaData object, you can call the ReadMetaDataFile
 * method to load the chart meta data.
 * 
 * @param inputData
 *            Result set to read.
 */
  public MetaData(InputStream inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    // A byte stream, unlike the File overload, leaves encoding detection to the XML parser.
    ParseData(new InputSource(inputData));
  }
  
/**
 * Reads a result set into a MetaData object. Once this method completes
 * getting data into the MetaData object, you can call the ReadMetaDataFile
 * method to load the chart meta data.
 * 
 * @param inputData
 *            Result set to read.
 */
  public MetaData(InputSource inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    ParseData(inputData);
  }
  
/**
 * Reads a result set into a MetaData object. Once this method completes
 * getting data into the MetaData object, you can call the ReadMetaDataFile
 * method to load the chart meta data.
 * 
 * @param inputData
 *            Result set to read.
 */
  public MetaData(Reader inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    ParseData(new InputSource(inputData));
  }
  
/**
 * This method reinitializes the MetaData object and reads in the indicated
 * result set into the MetaData object. This method works exactly the same way
 * as was done in the MetaData constructor.
 * 
 * @param inputData
 *            Result set to read.
 */
  public void ParseData(File inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    // Same UTF-8 reader setup as the File constructor.
    InputSource input = new InputSource(new BufferedReader(
        new InputStreamReader(new FileInputStream(inputData), "UTF-8")));
    ParseData(input);
  }
  
/**
 * This method reinitializes the MetaData object and reads in the indicated
 * result set into the MetaData object. This method works exactly the same way
 * as was done in the MetaData constructor.
 * 
 * @param inputData
 *            System identifier (URI) of the result set to read.
 */
  public void ParseData(String inputData) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    ParseData(new InputSource(inputData));
  }
  
/**
 * This method reinitializes the MetaData object and reads in the indicated
 * result set into the MetaData object. This method works exactly the same way
 * as was done in the MetaData constructor.
 * 
 * @param inputData
 *            Result set to read.
 */
  public void ParseData(InputSource inputData)
      throws FactoryConfigurationError, IOException, ParserConfigurationException,
      SAXException {
    // A new DataParser replaces the previous one, so parsing again discards the old result set.
    Parser = new DataParser();
    Parser.ParseData(inputData);
    
    // The alpha flag is true for an all-alphabetic or a mixed first column, and either case turns
    // on row labels. The overridden SetRowLabels then runs ReCalculate, which rebuilds both axes
    // from the new data, so the check below judges this data's y-axis. A result set with no rows
    // or no columns has no column statistics for ReCalculate and goes straight to the check.
    if (Parser.GetNumRows() > 0 && Parser.GetNumColumns() > 0)
      SetRowLabels(Parser.GetFirstColumnAlpha());
    // An empty result set, or one whose values are all zero, makes this throw IOException, and
    // Parser is left pointing at the rejected data.
    if (!DataCanBeGraphed())
      throw new IOException(
          "The result set does not contain any data that can be graphed.");
  }
  
/**
 * Set the chart type.
 * 
 * @param type
 *            One of the following values: column, line, pie
 */
  public void SetType(String type) {
    super.SetType(type);
    // ReCalculate dereferences Parser, which throws NullPointerException before any result set is
    // loaded. Catching it means the type is still stored and takes effect at the next
    // recalculation.
    try {
      ReCalculate();
    } catch (NullPointerException exc) {
    }
  }
  
/**
 * Set the chart style.
 * 
 * @param style
 *            One of the following values: normal, stacked, percent
 */
  public void SetStyle(String style) {
    super.SetStyle(style);
    // Same guard as SetType: the style is kept even when no data is loaded yet.
    try {
      ReCalculate();
    } catch (NullPointerException exc) {
    }
  }
  
/**
 * Sets the RowLabels value for the object and recalculates the axis scales.
 * ParseData sets this value automatically from the first column of the loaded
 * data.
 * 
 * @param rowLabels
 *            If true will cause the object to use the first column data as row
 *            labels.
 */
  public void SetRowLabels(boolean rowLabels) {
    super.SetRowLabels(rowLabels);
    // Same guard as SetType. The call from ParseData always reaches ReCalculate with a loaded
    // parser.
    try {
      ReCalculate();
    } catch (NullPointerException exc) {
    }
  }
  
/**
 * Gets the number of rows loaded
 */
  public int GetNumRows() {
    // This throws NullPointerException on an object built with the no-argument constructor before
    // ParseData.
    return Parser.GetNumRows();
  }
  
/**
 * Gets the number of columns loaded
 */
  public int GetNumColumns() {
    return Parser.GetNumColumns();
  }
  
/**
 * Indicates if the values in the first column of the loaded data are numeric
 * rather than alphabetic data.
 * 
 * @return True if the entire first column is numeric
 */
  public boolean FirstColumnIsAllNumeric() {
    // The parser keeps two flags for the first column. All-numeric means numbers were seen and no
    // alphabetic values were. If neither flag is set, all three FirstColumnIs methods return
    // false.
    if (Parser.GetFirstColumnNumeric() && !Parser.GetFirstColumnAlpha())
      return true;
    return false;
  }
  
/**
 * Indicates if the values in the first column of the loaded data are alphabetic
 * rather than numeric data.
 * 
 * @return True if the entire first column is non-numeric
 */
  public boolean FirstColumnIsNonNumeric() {
    // Exactly one of the three FirstColumnIs methods is true whenever at least one flag is set.
    if (!Parser.GetFirstColumnNumeric() && Parser.GetFirstColumnAlpha())
      return true;
    return false;
  }
  
/**
 * Indicates if the values in the first column of the loaded data are mixed
 * alphabetic and numeric.
 * 
 * @return True if the first column contains a mix of alphabetic and numeric
 *         data.
 */
  public boolean FirstColumnIsMixed() {
    if (Parser.GetFirstColumnNumeric() && Parser.GetFirstColumnAlpha())
      return true;
    return false;
  }
  
/**
 * Returns the chart data in XML form.
 * 
 * @return The xml representation of the data.
 */
  public String toXML() {
    return super.toXML();
  }
  
/**
 * Returns the chart data in XML form. Same as toXML method.
 * 
 * @return The xml representation of the data.
 */
  public String toString() {
    return toXML();
  }
  
/**
 * Returns an enumeration that contains all supported chart types.
 */
  public Enumeration GetChartTypeList() {
    // The list is created on first use and then reused by later calls.
    if (ChartTypeList == null) {
      ChartTypeList = new Vector(5, 5);
    }
    // It is filled only when empty, so repeated calls return the same three entries and never
    // duplicates.
    if (ChartTypeList.isEmpty()) {
      ChartTypeList.add("Column");
      ChartTypeList.add("Pie");
      ChartTypeList.add("Line");
    }
    return ChartTypeList.elements();
  }
  
/**
 * Returns an enumeration that contains the valid chart styles for the current
 * chart type.
 */
  public Enumeration GetChartStyleList() {
    // The empty TypeUsedForStyleList forces the first call to build the list.
    if (ChartStyleList == null) {
      ChartStyleList = new Vector(5, 5);
      TypeUsedForStyleList = "";
    }
    // The list is rebuilt only when the chart type has changed since the last call, compared
    // without regard to case. Pie yields Normal, Extract and Exploded; any other type yields
    // Normal, Stacked and Percent.
    if (ChartStyleList.isEmpty()
        || !TypeUsedForStyleList.equalsIgnoreCase(GetType())) {
      // Clearing first makes the new type's styles replace the old ones instead of adding to them.
      ChartStyleList.removeAllElements();
      TypeUsedForStyleList = GetType();
      ChartStyleList.add("Normal");
      if (TypeUsedForStyleList.equalsIgnoreCase("Pie")) {
        ChartStyleList.add("Extract");
        ChartStyleList.add("Exploded");
      } else {
        ChartStyleList.add("Stacked");
        ChartStyleList.add("Percent");
      }
    }
    return ChartStyleList.elements();
  }
  
/**
 * Returns an enumeration that contains a list of fonts.
 */
  public Enumeration GetFontList() {
    // The list is created on first use and filled only while empty, like the type list.
    if (FontNameList == null) {
      FontNameList = new Vector(5, 5);
    }
    if (FontNameList.isEmpty()) {
      FontNameList.add("[Default]");
      FontNameList.add("Serif");
      FontNameList.add("Sans-Serif");
      FontNameList.add("Cursive");
      FontNameList.add("Fantasy");
      FontNameList.add("MonoSpace");
      FontNameList.add("Times New Roman");
      FontNameList.add("Garamond");
      FontNameList.add("Arial");
      FontNameList.add("Courier");
    }
    return FontNameList.elements();
  }
  
/**
 * Returns an enumeration that contains the valid color names as defined by
 * http://www.w3.org/TR/SVG/types.html#ColorKeywords
 */
  public Enumeration GetColorList() {
    // The list is created on first use and filled only while empty; names are added in
    // alphabetical order.
    if (ColorNameList == null) {
      ColorNameList = new Vector(5, 5);
    }
    if (ColorNameList.isEmpty()) {
      ColorNameList.add("Aqua");
      ColorNameList.add("Azure");
      ColorNameList.add("Beige");
      ColorNameList.add("Black");
      ColorNameList.add("Blue");
      ColorNameList.add("BlueViolet");
      ColorNameList.add("Brown");
      ColorNameList.add("Chartreuse");
      ColorNameList.add("Coral");
      ColorNameList.add("Crimson");
      ColorNameList.add("Cyan");
      ColorNameList.add("DarkBlue");
      ColorNameList.add("DarkCyan");
      ColorNameList.add("DarkGray");
      ColorNameList.add("DarkGreen");
      ColorNameList.add("DarkMagenta");
      ColorNameList.add("Darkred");
      ColorNameList.add("DarkViolet");
      ColorNameList.add("DeepPink");
      ColorNameList.add("DeepSkyBlue");
      ColorNameList.add("DimGray");
      ColorNameList.add("Fuchsia");
      ColorNameList.add("GhostWhite");
      ColorNameList.add("Gold");
      ColorNameList.add("Gray");
      ColorNameList.add("Green");
      ColorNameList.add("GreenYellow");
      ColorNameList.add("HotPink");
      ColorNameList.add("Indigo");
      ColorNameList.add("Ivory");
      ColorNameList.add("Lavender");
      ColorNameList.add("LawnGreen");
      ColorNameList.add("LightBlue");
      ColorNameList.add("LightCoral");
      ColorNameList.add("LightCyan");
      ColorNameList.add("LightGray");
      ColorNameList.add("LightGreen");
      ColorNameList.add("LightPink");
      ColorNameList.add("LightSkyBlue");
      ColorNameList.add("LightYellow");
      ColorNameList.add("Lime");
      ColorNameList.add("Magenta");
      ColorNameList.add("Maroon");
      ColorNameList.add("MidnightBlue");
      ColorNameList.add("Olive");
      ColorNameList.add("Orange");
      ColorNameList.add("Pink");
      ColorNameList.add("PowderBlue");
      ColorNameList.add("Purple");
      ColorNameList.add("Red");
      ColorNameList.add("RoyalBlue");
      ColorNameList.add("SeaGreen");
      ColorNameList.add("SkyBlue");
      ColorNameList.add("SteelBlue");
      ColorNameList.add("Tan");
      ColorNameList.add("Teal");
      ColorNameList.add("Turquoise");
      ColorNameList.add("Violet");
      ColorNameList.add("White");
      ColorNameList.add("Yellow");
      ColorNameList.add("YellowGreen");
    }
    return ColorNameList.elements();
  }
  
/**
 * Indicates if the data given to the object can be graphed.
 * 
 * @return True if the loaded data is graphable
 */
  public boolean DataCanBeGraphed() {
    // Graphable data needs a loaded parser, at least one row and one column, and a y-axis whose
    // low differs from its high. For example, data whose values are all zero gives low = high = 0
    // from CalculateNumericScale and is rejected.
    if (Parser == null || Parser.GetNumRows() == 0
        || Parser.GetNumColumns() == 0 || Yaxis.GetLow() == Yaxis.GetHigh()) {
      return false;
    }
    return true;
  }
  
/**
 * Reads the meta data from an XML document and loads the meta data into the
 * object.
 * 
 * @param metaFile
 *            System identifier (URI) of the xml document to read
 */
  public void ReadMetaDataFile(String metaFile)
      throws FactoryConfigurationError, IOException,
      ParserConfigurationException, SAXException {
    // All ReadMetaDataFile overloads end in the InputSource version.
    ReadMetaDataFile(new InputSource(metaFile));
  }
  
/**
 * Reads the meta data from an XML file and loads the meta data into the
 * object.
 * 
 * @param metaFile
 *            The xml file to read
 */
  public void ReadMetaDataFile(File metaFile) throws FactoryConfigurationError,
      IOException, ParserConfigurationException, SAXException {
    // A byte stream leaves encoding detection to the XML parser, unlike the UTF-8 reader used for
    // result set files.
    ReadMetaDataFile(new InputSource(new BufferedInputStream(
        new FileInputStream(metaFile))));
  }
  
/**
 * Reads the meta data from an XML stream and loads the meta data into the
 * object.
 * 
 * @param metaFile
 *            The xml stream to read
 */
  public void ReadMetaDataFile(InputStream metaFile)
      throws FactoryConfigurationError, IOException,
      ParserConfigurationException, SAXException {
    ReadMetaDataFile(new InputSource(metaFile));
  }
  
/**
 * Reads the meta data from an XML input source and loads the meta data into
 * the object.
 * 
 * @param metaFile
 *            The xml input source to read
 */
  public void ReadMetaDataFile(InputSource metaFile)
      throws FactoryConfigurationError, IOException,
      ParserConfigurationException, SAXException {
    // Each call gets a fresh MetaParser that applies every element through this object's setters
    // as it is read. Type and style elements therefore recalculate the axes mid-parse, and an
    // x-axis or y-axis element placed before them has its low, high, ticks and numbers
    // overwritten.
    MetaParser parser = new MetaParser(this);
    parser.ParseMetaData(metaFile);
  }
  
/**
 * Performs automatic calculations to set scales, tick marks and gridlines based
 * on the data supplied. All calculations are internal to the MetaData object.
 */
  private void ReCalculate() {
    // If the first column holds row labels, "skip" column 1 (indicated by
    // setting startColumn to 2) so that it generates scale information based
    // on the first numeric column.
    // If the first column can be ignored as row labels, set the low of the
    // x-axis to zero and set the high to the count of rows, with
    // quantization at 1.
    // Otherwise the first column is data and the x-axis gets a numeric
    // scale over the rows.
    int startColumn;
    // With row labels, the x-axis counts rows instead of measuring values: 12 rows gives low 0,
    // high 12 and a step of 1.
    if (GetRowLabels()) {
      startColumn = 2;
      Xaxis.SetType("enum");
      Xaxis.SetLow(0);
      Xaxis.SetHigh(Parser.GetNumRows());
      Xaxis.SetQuantizationFactor(1);
      // for an enum axis we want to use the column label as the axis
      // label if we don't have any other label information
      if (Xaxis.GetLabel().length() == 0) {
        Xaxis.SetLabel(Parser.GetFirstColumnName());
      }
    } else {
      // Without row labels, column 1 is data, so the y statistics start there.
      startColumn = 1;
      // if the x-axis uses the first column name as its label, clear it
      // out. If the label doesn't match, then it will do nothing.
      if (Xaxis.GetLabel().equals(Parser.GetFirstColumnName())) {
        Xaxis.SetLabel("");
      }
      // The x range is the row count. With 12 rows, CalculateNumericScale(0, 12) gives
      // quantization 1, ticks every 0.5 and numbers 4.
      CalculateNumericScale(Xaxis, 0, Parser.GetNumRows());
    }
    
    // Make the Y-axis low = the smallest negative value or zero (whichever is
    // smaller).
    // Make the Y-axis high = the largest positive value or zero (whichever is
    // larger).
    double MinValue;
    double MaxValue;
    // These normal-style bounds are measured from startColumn onward and are replaced below for
    // the percent and stacked styles.
    MinValue = Parser.GetNormalMin(startColumn);
    MaxValue = Parser.GetNormalMax(startColumn);
    // Percent charts always span 0 to 100, whatever the data holds.
    if (GetStyle().equalsIgnoreCase("percent")) {
      MinValue = 0;
      MaxValue = 100;
    } else if (GetStyle().equalsIgnoreCase("stacked")) {
      // Stacked bounds exist only for column and line; a stacked pie keeps the normal min and max.
      if (GetType().equalsIgnoreCase("column")) {
        MinValue = Parser.GetColumnStackedMin(startColumn);
        MaxValue = Parser.GetColumnStackedMax(startColumn);
      } else if (GetType().equalsIgnoreCase("line")) {
        MinValue = Parser.GetLineStackedMin(startColumn);
        MaxValue = Parser.GetLineStackedMax(startColumn);
      }
    }
    
    // CalculateNumericScale widens the bounds to include zero, so a y-range of 20..80 is drawn
    // from 0 to 80.
    CalculateNumericScale(Yaxis, MinValue, MaxValue);
  }
  
/**
 * Calculates scaling values for an axis
 */
  private void CalculateNumericScale(AxisData axis, double min, double max) {
    axis.SetType("numeric");
    // Set the min and max
    if (min > 0)
      min = 0;
    if (max < 0)
      max = 0;
    
    axis.SetLow(min);
    axis.SetHigh(max);
    
    // Now set quantization factor and minor tick marks
    double Range = max - min;
    // After widening, the range is zero only when both bounds are zero. Returning here leaves the
    // axis's earlier quantization, ticks and numbers in place.
    if (Range <= 0)
      return;
    
    double QuantizationFactor = 1;
    // This loop steps up by tens until it reaches or passes the range, and the next loop steps
    // back down to the largest power of ten not above it. A range of 47 goes 1, 10, 100 and back
    // to 10; a range of 0.3 goes from 1 down to 0.1.
    while (Range > QuantizationFactor) {
      QuantizationFactor = QuantizationFactor * 10;
    }
    while (Range < QuantizationFactor) {
      QuantizationFactor = QuantizationFactor / 10;
    }
    // Divide by an additional 10 so the axis gets a finer quantization
    // than the power of ten just below the range.
    QuantizationFactor = QuantizationFactor / 10;
    
    // A range of 47 gives a factor of 10/10 = 1, and a range of 100 gives 100/10 = 10, so a range
    // spans roughly 10 to 100 quants.
    axis.SetQuantizationFactor(QuantizationFactor);
    
    // Normalize the min and max values to the nearest quantization factor before or
    // after the current min and max.
    double NormalizedMin = Math.floor(min / QuantizationFactor)
        * QuantizationFactor;
    double NormalizedMax = Math.ceil(max / QuantizationFactor)
        * QuantizationFactor;
    
    // Based on the number of quants, determine the tick mark spacing and
    // how many numbers to show
    double NormalizedRange = NormalizedMax - NormalizedMin;
    // This is the number of quants across the rounded range, usually between 10 and about 100
    // given how the factor was chosen.
    double UnitsPerQuant = NormalizedRange / QuantizationFactor;
    
    double MinorChart;
    // Over 50 quants, ticks fall every 5 quants with numbers 2 (0..99 gives ticks of 5). Under 20,
    // ticks fall every half quant with numbers 4 (0..12 gives 0.5). Otherwise ticks fall every
    // quant with numbers 5 (0..47 gives 1).
    if (UnitsPerQuant > 50) {
      MinorChart = 5 * QuantizationFactor;
      axis.SetTickMarks(MinorChart);
      axis.SetNumbers(2);
    } else if (UnitsPerQuant < 20) {
      MinorChart = QuantizationFactor / 2;
      axis.SetTickMarks(MinorChart);
      axis.SetNumbers(4);
    } else {
      MinorChart = QuantizationFactor;
      axis.SetTickMarks(MinorChart);
      axis.SetNumbers(5);
    }
    // The grid line count copies the numbers value chosen above.
    axis.SetGridLines(axis.GetNumbers());
  }
}

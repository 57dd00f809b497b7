/*
 * Holds the display settings of one chart axis and renders them as a single XML element for the
 * graph meta-data. The string setters turn null into an empty string and the frequency setters
 * reject zero or negative values, so toXML can build its output without null checks on those
 * fields. The element name comes from the axis name, and numeric scale attributes appear only for
 * axes whose type is numeric.
 */
package com.bramemex.svg.charts.MetaData;

import java.math.BigDecimal;

/**
 *  This class defines the MetaData associated with a chart axis.
 *
 */

public class AxisData 
{
  /**
   * Lowercased in toXML to form the element name, so a name of "X" produces an x-axis element.
   */
  private String      Name = "";
  private boolean     Enabled = true;
  private String      Label = "";
  private String      Type = "";
  private double      Low = 0.0;    // asume that it's a numeric axis
  private double      High = 100.0;
  private double      QuantizationFactor = 1.0;
  /**
   * TickMarks is a value step between ticks, while Numbers and GridLines count ticks; toXML
   * multiplies the counts by TickMarks to turn them into value steps.
   */
  private double      TickMarks = 10.0;
  private int         Numbers = 2;
  private boolean     GridEnabled = false;
  private int         GridLines = 2;
  private String      Font = "";
  private String      Color = "Black";

  public AxisData(String name)
  {
    Name = (name == null ? "" : name);
  }
 
  /*
   *  Enable/disable/check the axis display.
   */
  public void Enable()
  {
    Enabled = true;
  }

  
  public void Disable()
  {
    Enabled = false;
  }

  public boolean IsEnabled()
  {
    return Enabled;
  }

  /*
   *  Set/get the axis label.  Dates axes (i.e. 2008, 2009, 2010) will not have
   *  explicit labels.  For most charts, the value axis will have a descriptive label,
   *  and for bar and bar stacked charts (where the axes are reversed, the value axis
   *  will not normally have a label).
   */
  public String GetLabel()
  {
    return Label;
  }

  public void SetLabel(String label)
  {
    Label = (label == null ? "" : label);
  }

  /*
   * Set/get the axis display type.  Valid values are "numeric" and "date".
   */
  public String GetType()
  {
    return Type;
  }

  public void SetType(String type)
  {
    Type = (type == null ? "" : type);
  }

  /*
   *  Set/get the axis low value (i.e. the minimum value of the axis data)
   */
  public double GetLow()
  {
    return Low;
  }

  public void SetLow(double low)
  {
    Low = low;
  }

  /*
   *  Set/get the axis high value (i.e. the maximum value of the axis data)
   */
  public double GetHigh()
  {
    return High;
  }

  public void SetHigh(double high)
  {
    High = high;
  }

  /*
   * Set/get the axis quantization for scaling.
   */
  public double GetQuantizationFactor()
  {
    return QuantizationFactor;
  }

  public void SetQuantizationFactor(double qFactor)
  {
    QuantizationFactor = qFactor;
  }

  /*
   *  Set/get the axis tickmark Frequency.  This is the value increment between
   *  tickmarks.  They will be quantized in subsequent processing, so this may
   *  end up a bit different.  Default is 10 (i.e. 10 ticks over the axis range).
   */
  public double GetTickMarks()
  {
    return TickMarks;
  }

  public void SetTickMarks(double tickmarks)
                throws IllegalArgumentException
  {
    if (tickmarks <= 0)
    {
      throw new IllegalArgumentException("The tickmark frequency must be a positive number.");
    }
    
    TickMarks = tickmarks;
  }
  
  /*
   *  Set/get the axis numbering Frequency.  This is the number of tickmarks between
   *  axis labeling.  Default is 2 (i.e. label every other tickmark).
   */
  public int GetNumbers()
  {
    return Numbers;
  }

  public void SetNumbers(int numbers)
                throws IllegalArgumentException
  {
    if (numbers <= 0)
    {
      throw new IllegalArgumentException("The numbering frequency must be a positive number.");
    }
    
    Numbers = numbers;
  }

  
  /*
   *  Control the value axis grid display.
   */
  public void EnableGrid()
  {
    GridEnabled = true;
  }

  public void DisableGrid()
  {
    GridEnabled = false;
  }

  public boolean IsGridEnabled()
  {
    return GridEnabled;
  }

  /*
   *  Set/get the axis gridline Frequency.  This is the number of tickmarks between
   *  gridlines on the value axis, if the grid is enabled.  Default is 2 (i.e. draw every
   *  other gridline).
   */
  public int GetGridLines()
  {
    return GridLines;
  }

  public void SetGridLines(int gridlines)
                throws IllegalArgumentException
  {
    if (gridlines <= 0)
    {
      throw new IllegalArgumentException("The gridline frequency must be a positive number.");
    }
    
    GridLines = gridlines;
  }

  public String GetFont()
  {
    return Font;
  }

  public void SetFont(String font)
  {
    Font = (font == null ? "" : font);
  }

  public String GetColor()
  {
    return Color;
  }

  public void SetColor(String color)
  {
    Color = (color == null ? "" : color);
  }

  /*
   *  Escapes the characters that XML text and attribute values cannot hold as they are.
   */
  static String EscapeXML(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public String toXML() 
  {
    String s, tag;
    
    tag = Name.toLowerCase() + "-axis";
    s = new String("<" + tag + " type=\"" + EscapeXML(Type) + "\"");
    // Only the enabled state is written; a disabled axis simply has no display attribute.
    if (Enabled)
    {
      s = new String(s + " display=\"yes\"");
    }
    // Scale attributes are written only when the type matches "numeric" in any letter case; for
    // "date" or the default empty type they are left out.
    if (Type.equalsIgnoreCase("numeric"))
    {
      // new BigDecimal(double) prints the exact binary value of the double, so 100.0 gives "100"
      // while 0.1 would give a long expansion. With a numeric type and otherwise default values
      // this writes low="0" high="100" ticks="10" numbers="20" (2 ticks times 10) quant="1".
      s = new String(s + " low=\"" + new BigDecimal(Low).toString() +
                   "\" high=\"" + new BigDecimal(High).toString() +
                   "\" ticks=\"" + new BigDecimal(TickMarks).toString() +
                   "\" numbers=\"" + new BigDecimal(Numbers * TickMarks).toString() +
                   "\" quant=\"" + new BigDecimal(QuantizationFactor).toString() + "\"");
      if (GridEnabled)
      {
        // grid is also a value step: GridLines 2 times TickMarks 10 gives grid="20".
        s = new String(s + " grid=\"" + new BigDecimal (GridLines * TickMarks).toString() + "\"");
      }
    }
    if (Font != null && Font.length() > 0)
    {
      s = new String(s + " font=\"" + EscapeXML(Font) +"\"");
    }
    
    if (Color != null && Color.length() > 0)
    {
      // The colour is lowercased, so the default "Black" is written as "black"; the font keeps its
      // case.
      s = new String(s + " color=\"" + EscapeXML(Color.toLowerCase()) +"\"");
    }
    
    // The label becomes the element text, escaped like the attribute values; the default empty
    // label gives an empty element such as y-axis with no content.
    s = new String(s + ">" + EscapeXML(Label != null ? Label : "") + "</" + tag + ">\n");
    
    return s;
  }

  public String toString()
  {
    return this.toXML();
  }
}

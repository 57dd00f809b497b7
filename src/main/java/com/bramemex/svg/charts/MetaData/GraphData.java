/*
 * Holds graph-wide appearance settings plus the two axes, and serialises everything as one
 * metadata XML document. The setters map null strings to an empty string, so toXML can call
 * toLowerCase without null checks. The axes are public fields that callers configure directly, and
 * toXML renders them last through AxisData.toXML.
 */
package com.bramemex.svg.charts.MetaData;

/**
 *  This class defines those meta-data attributes associated with graph-wide
 *  formating and appearance (except for the axes).
 *
 */
public class GraphData
{
  /**
   * The defaults describe a 320 by 240 column chart with data in columns, a white background, a
   * black title and no row labels.
   */
  private String     Type = "column";
  private String     Style = "normal";
  private String     Orientation = "columns";
  private boolean    RowLabels = false;
  private String     Title = "";
  private String     TitleFont = "";
  private String     TitleColor = "Black";
  private int        ImageWidth = 320;
  private int        ImageHeight = 240;
  private String     BackgroundColor = "White";
  
  /**
   * Named X and Y so that their elements come out as x-axis and y-axis.
   */
  public  AxisData   Xaxis = new AxisData("X");
  public  AxisData   Yaxis = new AxisData("Y");
  
  /*
   *  Set/get the type of graph to produce.  The default is "column" as that is the most
   *  common type.  The only other choices currently available are: "pie", "donut", "bar",
   *  "line", and "stock".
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
   *  Set/get the style for the type of graph to produce.  The only choices currently
   *  available are: "normal", "exploded", "stacked", "3d".
   */
  public String GetStyle()
  {
    return Style;
  }

  public void SetStyle(String style)
  {
    Style = (style == null ? "" : style);
  }

  /*
   *  Set/get the data orientation (i.e. what does each column represent).  The default
   *  is "columns" which means that each column represents a set of data that will be graphed
   *  along the X axis; an "X" value represents the length of the horizontal axis (for most
   *  charts); a Y value (for most charts) represents the length of the vertical axis.
   */
  public String GetOrientation()
  {
    return Orientation;
  }

  public void SetOrientation(String orientation)
  {
    Orientation = (orientation == null ? "" : orientation);
  }

  /*
   *  Indicates whether or not the first column in the data set should be used as row
   *  labels.  For most chart types, these are the category labels for the horizontal
   *  axis.  The default value is false.
   */
  public boolean GetRowLabels()
  {
    return RowLabels;
  }

  public void SetRowLabels(boolean rowLabels)
  {
    RowLabels = rowLabels;
  }

  /*
   *  Set/get a textual title to place at the top of the graph.  If the title is not set,
   *  no title will be displayed.
   */
  public String GetTitle()
  {
    return Title;
  }

  public void SetTitle(String title)
  {
    Title = (title == null ? "" : title);
  }

  /*
   *  Set/get the title font.  SVG and GD respond differently here.  SVG is given a font
   *  selection (i.e. Helvetica), and GD always use the gdMediumBoldFont (which is typically
   *  Helvetica).
   */
  public String GetTitleFont()
  {
    return TitleFont;
  }

  public void SetTitleFont(String font)
  {
    TitleFont = (font == null ? "" : font);
  }

  /*
   *  Set/get the title font color.  SVG and GD respond differently here.  SVG is allowed to
   *  use fully specified RGB colors (i.e. #ff0000 is red), and GD always use the allowed color
   *  (i.e. red).
   */
  public String GetTitleColor()
  {
    return TitleColor;
  }

  public void SetTitleColor(String color)
  {
    TitleColor = (color == null ? "" : color);
  }

  /*
   *  Set/get the height of the final graphic.  Default is 240.
   */
  public int GetImageHeight()
  {
    return ImageHeight;
  }

  /**
   * There is no range check: zero or negative sizes are stored and written as given.
   */
  public void SetImageHeight(int height)
  {
    ImageHeight = height;
  }

  /*
   *  Set/get the width of the final graphic.  Default is 320.
   */
  public int GetImageWidth()
  {
    return ImageWidth;
  }

  public void SetImageWidth(int width)
  {
    ImageWidth = width;
  }

  /*
   *  Set/get the background color for the final graphic.  Default is White.
   */
  public String GetBackgroundColor()
  {
    return BackgroundColor;
  }

  public void SetBackgroundColor(String color)
  {
    BackgroundColor = (color == null ? "" : color);
  }

  public String toXML()
  {
    String s;

    s = new String("<metadata>\n");

    // type, style and orientation are lowercased, so "Column" is written as column. Every text
    // and attribute value is escaped through AxisData.EscapeXML.
    s = new String(s + "  <type>" + AxisData.EscapeXML(Type.toLowerCase()) + "</type>\n");

    s = new String(s + "  <style>" + AxisData.EscapeXML(Style.toLowerCase()) + "</style>\n");

    s = new String(s + "  <orientation>" + AxisData.EscapeXML(Orientation.toLowerCase()) + "</orientation>\n");

    // Only row labels that are on are written, so data read later still decides when they are off.
    if (RowLabels)
    {
      s = new String(s + "  <rowlabels>yes</rowlabels>\n");
    }

    // The title element is always written, even when the title is empty. The font and color
    // attributes are added only when those strings are non-empty, and the colour is lowercased
    // while the font is not.
    s = new String(s + "  <title");
    
    if (TitleFont != null && TitleFont.length() > 0)
    {
      s = new String(s + " font=\"" + AxisData.EscapeXML(TitleFont) +"\"");
    }
    
    if (TitleColor != null && TitleColor.length() > 0)
    {
      s = new String(s + " color=\"" + AxisData.EscapeXML(TitleColor.toLowerCase()) +"\"");
    }
    
    s = new String(s + ">" + AxisData.EscapeXML(Title != null ? Title : "") + "</title>\n");
    
    // The background element is left out entirely when the colour is set to an empty string.
    if (BackgroundColor != null && BackgroundColor.length() > 0)
    {
      s = new String(s + "  <background>" + AxisData.EscapeXML(BackgroundColor.toLowerCase()) +
                     "</background>\n");
    }
    
    // With the defaults this writes a size element with width="320" and height="240".
    s = new String(s + "  <size width=\"" + ImageWidth + "\" height=\"" + ImageHeight + "\"/>\n");

    // Each axis element already ends with a newline, so only the indentation is added here.
    s = new String(s + "  " + Xaxis.toXML());
    
    s = new String(s + "  " + Yaxis.toXML());
    
    s = new String(s + "</metadata>\n");
    
    return s;
  }

  public String toString()
  {
    return this.toXML();
  }
}

/*
 * Makes one SAX pass over a data document of ROW elements holding COL elements and gathers the
 * figures that chart scaling needs: row and column counts, extremes under three summing rules, and
 * what the first column holds. startElement counts rows and columns and clears the text buffer,
 * and characters fills that buffer. endElement parses the buffered COL text as a number and passes
 * it, with its 1-based column number, to all three trackers, and it ends their row whenever a ROW
 * closes. The getters return meaningful values only after ParseData has returned.
 */
package com.bramemex.svg.charts.MetaData;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/*
 *  This class implements extraction of meta-data information
 *  from a data-only XML file.  Those attributes include:
 *  the minimums and maximums for pure values and stacked
 *  columns and lines, whether the first column represents
 *  categories, and whether the first column contains numbers
 *  or text.
 */

class DataParser implements DocumentHandler
{
   /**
    * Holds the text of the element opened most recently; startElement clears it and characters may
    * append to it in several pieces.
    */
   private String                   dataValue;

   private MinMax                   Normal = new MinMax();
   private ColumnStackedMinMax      ColumnStacked = new ColumnStackedMinMax();
   private LineStackedMinMax        LineStacked = new LineStackedMinMax();
   private int                      NumRows = 0;
   private int                      NumColumns = 0;

   /**
    * The 1-based position of the current COL within its row, reset to 0 at each ROW start.
    */
   private int                      ColumnNum = 0;

   /**
    * Both flags can end up true when some rows have a number in column 1 and others have text,
    * because every row's first cell is checked.
    */
   private boolean                  FirstColumnNumeric = false;
   private boolean                  FirstColumnAlpha = false;
   private String                   FirstColumnName = "";


  /*
   *  Prepare for parsing.
   */
  public DataParser()
  {
  }

  /*
   *  Obtain the number of rows found while parsing the XML.
   */
  public int GetNumRows( )
  {
     return NumRows;
  }

  /*
   *  Obtain the number of columns per row found while parsing the XML.
   */
  public int GetNumColumns( )
  {
     return NumColumns;
  }

  /*
   *  Obtain the minimum values for a particular "column" range.
   */
  public double GetNormalMin( int startColumn )
  {
     return Normal.GetMin( startColumn );
  }

  /*
   *  Obtain the maximum values for a particular "column" range.
   */
  public double GetNormalMax( int startColumn )
  {
     return Normal.GetMax( startColumn );
  }

  /*
   *  Obtain the column-stacked minimum values for a particular "column" range.
   */
  public double GetColumnStackedMin( int startColumn)
  {
     return ColumnStacked.GetMin( startColumn );
  }

  /*
   *  Obtain the column-stacked maximum values for a particular "column" range.
   */
  public double GetColumnStackedMax( int startColumn)
  {
     return ColumnStacked.GetMax( startColumn );
  }

  /*
   *  Obtain the line-stacked minimum values for a particular "column" range.
   */
  public double GetLineStackedMin( int startColumn )
  {
     return LineStacked.GetMin( startColumn );
  }

  /*
   *  Obtain the line-stacked maximum values for a particular "column" range.
   */
  public double GetLineStackedMax( int startColumn )
  {
     return LineStacked.GetMax( startColumn );
  }

  /*
   *  Get a boolean indicator whether or not the first column
   *  was numeric (which would have to be an interval value).
   */
  public boolean GetFirstColumnNumeric( )
  {
     return FirstColumnNumeric;
  }

  /*
   *  Get a boolean indicator whether or not the first column
   *  is alpha (AKA categorical).
   */
  public boolean GetFirstColumnAlpha( )
  {
     return FirstColumnAlpha;
  }

  /*
   *  Get the name of the first column.
   */
  public String GetFirstColumnName( )
  {
     return FirstColumnName;
  }
  /*
   * Establishes a Parser and initiates parsing.
   */
   void ParseData( InputSource inputData )
                     throws
                       IOException,
                       ParserConfigurationException,
                       SAXException
   {
      SAXParserFactory parserFactory = SAXParserFactory.newInstance();
      // Keep external entities and DTDs out of the data parse.
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser        parser        = parserFactory.newSAXParser();
      Parser p = parser.getParser();
      
      // The parser calls back into this object, so all fields are filled in during parse. If one
      // DataParser is reused, startDocument resets only the counters, not the trackers or the
      // first-column flags.
      p.setDocumentHandler(this);
      p.parse(inputData);
   }

   /*
    * Override the characters() method of DocumentHandler
    *
    * Accumulate the characters via incremental processing.
    */
   public void characters( char[] ch,
                           int start,
                           int length )
   {
      // SAX may split one text node across several calls, so each piece is appended rather than
      // assigned.
      dataValue += new String(ch, start, length);
   }

  /*
   * Override the endElement() method of DocumentHandler.
   *
   * When an end tag is encountered, look for anything that we might
   * be interested in keeping for later use.
   */
  public void endElement( String qName )
  {
    // Element names are matched exactly and case-sensitively; any other element has no effect
    // beyond clearing the text buffer when it opens.
    if (qName.equals("ROW"))
    {
      Normal.EndRow();    // let the Sets() know that it's a new row
      ColumnStacked.EndRow();
      LineStacked.EndRow();
    }
    else if (qName.equals("COL"))
    {
      double dValue;

      // Trimmed so that surrounding whitespace does not stop the number from parsing; an empty COL
      // then fails to parse and is skipped without touching any tracker.
      dataValue = dataValue.trim();

      try
      {
        dValue = Double.parseDouble(dataValue);

        if (ColumnNum == 1)
        {
          FirstColumnNumeric = true;
        }

        Normal.Set(ColumnNum, dValue);
        ColumnStacked.Set(ColumnNum, dValue);
        LineStacked.Set(ColumnNum, dValue);
      }
      catch (Exception e)
      {
        // Only a non-empty, non-numeric first cell marks the data as categorical; an empty first
        // cell sets neither flag.
        if (ColumnNum == 1)
        {
          if (dataValue.length() > 0)
          {
            FirstColumnAlpha = true;
          }
        }
      }
    }
  }

   /*
    * Reset the counters at the start of a document.
    */
  public void startDocument()
  {
    NumColumns = 0;
    NumRows = 0;
    ColumnNum = 0;
  }

  /*
   * Override the startElement() method of DocumentHandler.
   *
   * When an open tag is encountered, determine if it is one
   * of interest.  If so, determine which attribute or content
   * accumulation is thereby signaled.
   */
   public void startElement( String qName, AttributeList atts )
   {
     dataValue = "";

     if (qName.equals("ROW"))
     {
       NumRows++;
       ColumnNum = 0;
     }
     else if (qName.equals("COL"))
     {
       // Columns are counted on the first row only, so NumColumns reflects the first row's width
       // even if later rows are longer or shorter.
       if (NumRows == 1)  // these only get counted on the first row
       {
         NumColumns++;
         if (NumColumns == 1)
         {
           for (int idx = 0; idx < atts.getLength(); idx++)
           {
             if (atts.getName(idx).equals("name"))
             {
               // Only the trimmed name attribute of the first COL in the first row is kept.
               FirstColumnName = atts.getValue(idx).trim();
             }
           }
         }  
       }
       ColumnNum++;
     }
   }

  /**
   *  Receive object for locating the origin of the XML document events.
   */
   public void setDocumentLocator(Locator locator)
   {
   }

  /**
   *  Receive notification of the end of the document.
   */
   public void endDocument()
   {
   }

  /**
   *   Receive notification of ignorable whitespace in element content.
   */
   public void ignorableWhitespace(char[] ch, int start, int len)
   {
   }

  /**
   *  Receive notification of a processing instruction.
   */
   public void processingInstruction(String target, String data)
   {
   }

}

/*
 * Tests MetaData, which reads an XML result set of ROW and COL elements and derives its axes and
 * chart settings from it. The tests check five things. The kind of the first column decides row
 * labels and the category axis. The value axis's low, high and tick marks follow style and type.
 * Data with nothing to graph is refused. Every data source form gives the same result. Settings
 * written by toXML read back unchanged through each ReadMetaDataFile form. assertValueAxis checks
 * only the Y axis.
 */
package com.bramemex.svg.charts.MetaData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class MetaDataTest {

  /** Row labels in the first column, then three series; row A holds a negative value. */
  static final String LABELLED = "<RESULT><ROW><COL name='Region'>A</COL><COL name='X'>3</COL><COL>-2</COL><COL>5</COL></ROW>"
      + "<ROW><COL>B</COL><COL>10</COL><COL>20</COL><COL>30</COL></ROW></RESULT>";

  static MetaData meta(String xml) throws Exception {
    return new MetaData(new StringReader(xml));
  }

  /**
   * assertEquals on doubles compares exactly, so the expected limits must match the computed ones
   * with no rounding.
   */
  static void assertValueAxis(MetaData m, double low, double high, double ticks) {
    assertEquals(low, m.Yaxis.GetLow());
    assertEquals(high, m.Yaxis.GetHigh());
    assertEquals(ticks, m.Yaxis.GetTickMarks());
  }

  @Test
  void firstColumnKindDecidesRowLabels() throws Exception {
    // The first column is all numbers, so there are no row labels and the X axis is numeric.
    MetaData numeric = meta("<R><ROW><COL>1</COL><COL>5</COL></ROW><ROW><COL>2</COL><COL>7</COL></ROW></R>");
    assertTrue(numeric.FirstColumnIsAllNumeric());
    assertFalse(numeric.GetRowLabels());
    assertEquals("numeric", numeric.Xaxis.GetType());

    MetaData text = meta(LABELLED);
    assertTrue(text.FirstColumnIsNonNumeric());
    assertTrue(text.GetRowLabels());
    assertEquals("enum", text.Xaxis.GetType());
    // The first column's name attribute becomes the X axis label, and the column count of four
    // includes that label column.
    assertEquals("Region", text.Xaxis.GetLabel());
    assertEquals(2, text.GetNumRows());
    assertEquals(4, text.GetNumColumns());

    // One non-numeric entry makes the column mixed, and a mixed column still turns row labels on.
    MetaData mixed = meta("<R><ROW><COL>1</COL><COL>5</COL></ROW><ROW><COL>b</COL><COL>7</COL></ROW></R>");
    assertTrue(mixed.FirstColumnIsMixed());
    assertTrue(mixed.GetRowLabels());
  }

  @Test
  void valueAxisFollowsTheStyle() throws Exception {
    MetaData m = meta(LABELLED);
    // The normal style spans the smallest value, -2 in row A, to the largest, 30 in row B, with
    // one tick mark.
    assertValueAxis(m, -2, 30, 1);
    m.SetStyle("stacked");
    // columns stack positives and negatives apart: -2 below, 3 + 5 and 10 + 20 + 30 above
    assertValueAxis(m, -2, 60, 5);
    m.SetType("line");
    // lines stack running totals, the lowest being 3 - 2 = 1, so the axis starts at zero
    assertValueAxis(m, 0, 60, 5);
    m.SetStyle("percent");
    // The percent style always runs from 0 to 100, whatever the data.
    assertValueAxis(m, 0, 100, 5);
  }

  @Test
  void dataWithNothingToGraphIsRefused() throws Exception {
    // A single row with no columns is refused with an IOException.
    assertThrows(IOException.class, () -> meta("<RESULT><ROW/></RESULT>"));
    MetaData m = new MetaData();
    // Here every value is zero, and that result set is refused.
    assertThrows(IOException.class, () -> m.ParseData(new InputSource(new StringReader(
        "<RS><ROW><COL name='k'>a</COL><COL name='v'>0</COL></ROW><ROW><COL>b</COL><COL>0</COL></ROW></RS>"))));
    // the axes come from each new result set, not from the one refused before it
    m.ParseData(new InputSource(new StringReader(
        "<RS><ROW><COL name='k'>a</COL><COL name='v'>5</COL></ROW><ROW><COL>b</COL><COL>9</COL></ROW></RS>")));
    // A high of 9 comes from this set alone; nothing of the refused set remains.
    assertTrue(m.DataCanBeGraphed());
    assertEquals(9, m.Yaxis.GetHigh());
  }

  @Test
  void everyDataSourceReadsTheSame(@TempDir Path dir) throws Exception {
    File data = Files.writeString(dir.resolve("data.xml"), LABELLED).toFile();
    // The Reader reading is the reference; the path string, File, stream and InputSource forms
    // must match its toXML.
    String expected = meta(LABELLED).toXML();
    assertEquals(expected, new MetaData(data.getPath()).toXML());
    assertEquals(expected, new MetaData(data).toXML());
    assertEquals(expected, new MetaData(new FileInputStream(data)).toXML());
    assertEquals(expected, new MetaData(new InputSource(new StringReader(LABELLED))).toXML());
    MetaData again = meta("<R><ROW><COL>1</COL><COL>5</COL></ROW></R>");
    // ParseData replaces the one-row data read first, so the output matches a fresh read.
    again.ParseData(data);
    assertEquals(expected, again.toXML());
  }

  @Test
  void settingsReadBackAsWritten(@TempDir Path dir) throws Exception {
    MetaData m = meta(LABELLED);
    m.SetType("line");
    m.SetStyle("stacked");
    m.SetOrientation("rows");
    // The title and, below, the Y label hold &, <, > and quotes, so toXML must escape them and
    // reading must restore them; the title is compared as text further down.
    m.SetTitle("R&D <Totals>");
    m.SetTitleFont("Serif");
    m.SetTitleColor("Navy");
    m.SetBackgroundColor("Ivory");
    m.SetImageWidth(640);
    m.SetImageHeight(480);
    m.Yaxis.SetLabel("Units & \"Kits\"");
    m.Yaxis.SetColor("Gray");
    m.Yaxis.EnableGrid();
    m.Xaxis.SetFont("Arial");
    String xml = m.toXML();
    File saved = Files.writeString(dir.resolve("settings.xml"), xml).toFile();

    MetaData back = meta(LABELLED);
    // Each read-back uses a fresh MetaData over the same data, so every setting it shows comes
    // from the file.
    back.ReadMetaDataFile(new InputSource(new StringReader(xml)));
    assertEquals(xml, back.toXML());
    back = meta(LABELLED);
    back.ReadMetaDataFile(saved);
    assertEquals(xml, back.toXML());
    back = meta(LABELLED);
    back.ReadMetaDataFile(saved.getPath());
    assertEquals(xml, back.toXML());
    back = meta(LABELLED);
    back.ReadMetaDataFile(new FileInputStream(saved));
    assertEquals(xml, back.toXML());
    assertEquals("R&D <Totals>", back.GetTitle());

    // row labels set by hand on a numeric first column come back too
    String years = "<R><ROW><COL>2001</COL><COL>5</COL></ROW><ROW><COL>2002</COL><COL>7</COL></ROW></R>";
    m = meta(years);
    // A numeric first column alone gives no row labels, so this checks that the hand-set value
    // survives the round trip.
    m.SetRowLabels(true);
    back = meta(years);
    back.ReadMetaDataFile(new InputSource(new StringReader(m.toXML())));
    assertTrue(back.GetRowLabels());
  }

  @Test
  void styleListFollowsTheType() {
    MetaData m = new MetaData();
    // The type is given as "Pie" here and "column" below; both lists come back with capitalised
    // style names.
    m.SetType("Pie");
    assertEquals(List.of("Normal", "Extract", "Exploded"), Collections.list(m.GetChartStyleList()));
    m.SetType("column");
    assertEquals(List.of("Normal", "Stacked", "Percent"), Collections.list(m.GetChartStyleList()));
  }
}

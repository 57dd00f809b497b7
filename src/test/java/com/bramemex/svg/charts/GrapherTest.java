/*
 * Tests Grapher by drawing DATA as SVG through its MakeGraph overloads and reading the output back
 * with a namespace-aware DOM parser. meta builds chart settings from the data. draw renders them
 * with the stylesheets under src/main/resources into memory and parses the result. shapes and
 * texts pick SVG elements out by name, class and text content. The tests count value rectangles,
 * series polylines and pie slices, compare positions across styles and orientations, and check
 * that runs leave no metadata files behind and that a failed run leaves no descriptors open.
 */
package com.bramemex.svg.charts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.bramemex.svg.charts.MetaData.MetaData;

class GrapherTest {

  /**
   * Only elements in this namespace are found by shapes; unprefixed elements with no namespace
   * would be missed.
   */
  static final String SVG = "http://www.w3.org/2000/svg";

  /** Three quarters (row labels) of two series. */
  static final String DATA = "<RESULT><ROW><COL name='Quarter'>Q1</COL><COL name='North'>10</COL><COL name='South'>20</COL></ROW>"
      + "<ROW><COL>Q2</COL><COL>30</COL><COL>5</COL></ROW><ROW><COL>Q3</COL><COL>15</COL><COL>25</COL></ROW></RESULT>";

  static MetaData meta(String type, String style, String orientation) throws Exception {
    MetaData meta = new MetaData(new StringReader(DATA));
    meta.SetType(type);
    meta.SetStyle(style);
    // With "columns" each value column is a series; "rows" swaps the roles, as a later test shows.
    meta.SetOrientation(orientation);
    meta.SetTitle("Sales");
    return meta;
  }

  static Document draw(String type, String style, String orientation) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // DATA is read twice: once into MetaData for the settings, and again as the stream that
    // MakeGraph draws from.
    new Grapher("src/main/resources").MakeGraph(meta(type, style, orientation),
        new ByteArrayInputStream(DATA.getBytes(StandardCharsets.UTF_8)), out);
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Without namespace awareness, getElementsByTagNameNS and getLocalName would not match the SVG
    // elements.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
  }

  /** The SVG elements of a name, with the given class where one is named. */
  static List<Element> shapes(Document svg, String name, String cls) {
    List<Element> found = new ArrayList<Element>();
    NodeList all = svg.getElementsByTagNameNS(SVG, name);
    for (int i = 0; i < all.getLength(); i++) {
      Element e = (Element) all.item(i);
      // A missing class attribute reads as the empty string, so it matches only an empty cls. A
      // null cls matches every element.
      if (cls == null || cls.equals(e.getAttribute("class"))) found.add(e);
    }
    return found;
  }

  static Set<String> texts(Document svg) {
    Set<String> texts = new HashSet<String>();
    // A set, so repeated labels count once and only their presence can be checked.
    for (Element e : shapes(svg, "text", null)) texts.add(e.getTextContent());
    return texts;
  }

  @Test
  void eachTypeDrawsItsShapes() throws Exception {
    for (String type : new String[] {"column", "bar"}) {
      Document svg = draw(type, "normal", "columns");
      assertEquals("svg", svg.getDocumentElement().getLocalName());
      assertEquals(SVG, svg.getDocumentElement().getNamespaceURI());
      // meta sets no image width, so 320 is the width the drawing gets without one.
      assertEquals("320", svg.getDocumentElement().getAttribute("width"));
      assertTrue(texts(svg).containsAll(List.of("Sales", "Q1", "Q2", "Q3", "North", "South")), type);
      // Three quarters times two series gives six value rectangles, for column and for bar alike.
      assertEquals(6, shapes(svg, "rect", "value").size(), type);
    }
    Document line = draw("line", "normal", "columns");
    assertTrue(texts(line).contains("Sales"));
    // One polyline for each of the two series, North and South.
    assertEquals(2, shapes(line, "polyline", "series").size());
    Document pie = draw("pie", "exploded", "columns");
    assertTrue(texts(pie).containsAll(List.of("Sales", "Q1", "Q2", "Q3")));
    // One slice for each of the three quarters.
    assertEquals(3, shapes(pie, "path", "slice").size());
  }

  @Test
  void styleAndOrientationChangeTheDrawing() throws Exception {
    // side by side each bar has its own place; stacked, a quarter's bars share one
    Set<String> places = new HashSet<String>();
    // With the normal style, the six bars have six distinct x positions.
    for (Element bar : shapes(draw("column", "normal", "columns"), "rect", "value")) places.add(bar.getAttribute("x"));
    assertEquals(6, places.size());
    places.clear();
    for (Element bar : shapes(draw("column", "stacked", "columns"), "rect", "value")) places.add(bar.getAttribute("x"));
    // With the stacked style, the six bars share three x positions, one per quarter.
    assertEquals(3, places.size());

    // by rows, the quarters become the series and the regions the categories
    Document rows = draw("line", "normal", "rows");
    assertEquals(3, shapes(rows, "polyline", "series").size());
    // Each row series has one point per region, so two points; splitting on single spaces relies
    // on the points being separated that way.
    assertEquals(2, shapes(rows, "polyline", "series").get(0).getAttribute("points").trim().split(" ").length);
    assertTrue(texts(rows).containsAll(List.of("North", "South", "Q1", "Q2", "Q3")));

    // only the extracted slice leaves the centre
    List<String> moves = new ArrayList<String>();
    for (Element slice : shapes(draw("pie", "extract", "columns"), "path", "slice")) {
      // The offset sits on the slice's parent element, so the transform is read there and not from
      // the path.
      moves.add(((Element) slice.getParentNode()).getAttribute("transform"));
    }
    // The first slice's transform differs from the other two, and those two are equal.
    assertTrue(!moves.get(0).equals(moves.get(1)) && moves.get(1).equals(moves.get(2)));
  }

  @Test
  void everyInputAndOutputFormLeavesNoMetadataFile(@TempDir Path dir) throws Exception {
    File tmp = new File(System.getProperty("java.io.tmpdir"));
    // Only names present before the run are allowed afterwards, so files left by earlier processes
    // do not fail the test but any left by these calls do.
    Set<String> before = Set.of(tmp.list((d, name) -> name.startsWith("metadata")));
    Path data = Files.writeString(dir.resolve("data.xml"), DATA);
    Grapher grapher = new Grapher(new File("src/main/resources"));
    MetaData meta = meta("column", "percent", "columns");
    // Three input forms: path strings, File objects, and a Reader with a path output. All three
    // must produce identical SVG.
    grapher.MakeGraph(meta, data.toString(), dir.resolve("a.svg").toString());
    grapher.MakeGraph(meta, data.toFile(), dir.resolve("b.svg").toFile());
    grapher.MakeGraph(meta, new StringReader(DATA), dir.resolve("c.svg").toString());
    String first = Files.readString(dir.resolve("a.svg"));
    assertTrue(first.contains("<svg"));
    assertEquals(first, Files.readString(dir.resolve("b.svg")));
    assertEquals(first, Files.readString(dir.resolve("c.svg")));
    assertEquals(before, Set.of(tmp.list((d, name) -> name.startsWith("metadata"))));
  }

  @Test
  void missingStylesheetsAreRefused(@TempDir Path dir) throws Exception {
    // A directory without the stylesheets is refused when the Grapher is built.
    assertThrows(IllegalArgumentException.class, () -> new Grapher(dir.toString()));
    // SetType accepts "donut"; the refusal comes only when MakeGraph runs.
    MetaData donut = meta("donut", "normal", "columns");
    assertThrows(IOException.class, () -> new Grapher("src/main/resources").MakeGraph(donut,
        new ByteArrayInputStream(DATA.getBytes(StandardCharsets.UTF_8)), new ByteArrayOutputStream()));
    // the path form closes the files it opened when the graph fails
    String data = Files.writeString(dir.resolve("data.xml"), DATA).toString();
    // Counts entries under /proc/self/fd, which exists on Linux; the count must be unchanged after
    // the failed call.
    int open = new File("/proc/self/fd").list().length;
    assertThrows(IOException.class, () -> new Grapher("src/main/resources").MakeGraph(donut, data, data + ".svg"));
    assertEquals(open, new File("/proc/self/fd").list().length);
  }
}

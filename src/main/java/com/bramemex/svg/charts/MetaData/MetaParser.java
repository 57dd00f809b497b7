/*
 * Reads a chart meta data XML document through the SAX 1 DocumentHandler interface and pushes each
 * setting into the MetaData it was built with. ParseMetaData configures a SAX parser and registers
 * this object as its handler. startElement clears the collected text and applies size, title and
 * axis attributes at once, characters gathers element text, and endElement applies text settings
 * such as type, style, title and axis labels. startDocument first turns off both axis grids, and
 * any element name outside the known set aborts the parse with SAXException.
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

/**
 * MetaParser is a SAX document handler that loads chart meta data into a
 * MetaData object. It is intended for use by only the MetaData object.
 *
 */
class MetaParser implements DocumentHandler {

	/**
	 * This is the target of every setter call, so each setting is visible on the caller's object
	 * as soon as its element is processed.
	 */
	private MetaData metaData;
	/**
	 * Holds the text gathered since the most recent startElement; endElement reads it.
	 */
	private String dataValue;

	/**
	 * Construct a new parser object. All functionality is available through the
	 * MetaData ReadMetaDataFile method.
	 */
	public MetaParser(MetaData metadata) {
		metaData = metadata;
	}

	void ParseMetaData(InputSource inputData) throws IOException,
			ParserConfigurationException, SAXException {
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		// Do not resolve external entities from the meta data document
		parserFactory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = parserFactory.newSAXParser();
		// getParser returns the SAX 1 Parser, which is the interface that accepts a
		// DocumentHandler. The handler must be set before parse is called.
		Parser sax1Parser = parser.getParser();
		sax1Parser.setDocumentHandler(this);
		sax1Parser.parse(inputData);
	}

	public void characters(char ch[], int start, int length) {
		// SAX may split one element's text across several calls, so the pieces are appended rather
		// than assigned.
		dataValue += new String(ch, start, length);
	}

	/**
	 * Text is passed to the setters untrimmed, unlike attribute values, so whitespace around a
	 * type or style word reaches the setter unchanged. Container and attribute-only elements need
	 * no action on close.
	 */
	public void endElement(String qName) throws SAXException {
		if (qName.equals("metadata")) {
		} else if (qName.equals("type")) {
			metaData.SetType(dataValue);
		} else if (qName.equals("style")) {
			metaData.SetStyle(dataValue);
		} else if (qName.equals("orientation")) {
			metaData.SetOrientation(dataValue);
		} else if (qName.equals("rowlabels")) {
			metaData.SetRowLabels(dataValue.trim().equals("yes"));
		} else if (qName.equals("title")) {
			metaData.SetTitle(dataValue);
		} else if (qName.equals("background")) {
			metaData.SetBackgroundColor(dataValue);
		} else if (qName.equals("size")) {
		} else if (qName.equals("x-axis")) {
			metaData.Xaxis.SetLabel(dataValue);
		} else if (qName.equals("y-axis")) {
			metaData.Yaxis.SetLabel(dataValue);
		} else { // default
			throw new SAXException(
					"Unknown element in chart definition: " + qName);
		}
	}

	public void endDocument() {
	}

	public void ignorableWhitespace(char[] ch, int start, int len) {
	}

	public void processingInstruction(String target, String data) {
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void startDocument() {
		// Grids start off, so only an axis element carrying a grid attribute turns one on.
		metaData.Xaxis.DisableGrid();
		metaData.Yaxis.DisableGrid();
	}

	public void startElement(String qName, AttributeList atts)
			throws SAXException {
		// Collect only the text of the element being started
		dataValue = "";
		if (qName.equals("metadata")) {
		} else if (qName.equals("type")) {
		} else if (qName.equals("style")) {
		} else if (qName.equals("orientation")) {
		} else if (qName.equals("rowlabels")) {
		} else if (qName.equals("title")) {
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getName(i).equals("font"))
					metaData.SetTitleFont(atts.getValue(i).trim());
				else if (atts.getName(i).equals("color"))
					metaData.SetTitleColor(atts.getValue(i).trim());
			}
		} else if (qName.equals("background")) {
		} else if (qName.equals("size")) {
			// Only width and height are read and other attributes are ignored. Integer.parseInt
			// throws NumberFormatException on non-integer text, and it is not caught here.
			int len = atts.getLength();
			for (int i = 0; i < len; i++) {
				if (atts.getName(i).equals("width"))
					metaData.SetImageWidth(Integer
							.parseInt(atts.getValue(i).trim()));
				else if (atts.getName(i).equals("height"))
					metaData.SetImageHeight(Integer
							.parseInt(atts.getValue(i).trim()));
			}
		} else if (qName.equals("x-axis")) {
			SetAxisData(metaData.Xaxis, atts);
		} else if (qName.equals("y-axis")) {
			SetAxisData(metaData.Yaxis, atts);
		} else { // default
			throw new SAXException(
					"Unknown element in chart definition: " + qName);
		}
	}

	/**
	 * Recognized attributes are applied in the order the parser reports them, and unknown ones are
	 * ignored. A grid attribute both enables the grid and sets its line count; numeric values are
	 * parsed without catching NumberFormatException. numbers and grid are value steps, as toXML
	 * writes them, so each count is that step over the tick step read before it.
	 */
	private void SetAxisData(AxisData axis, AttributeList atts) {
		int len = atts.getLength();
		for (int i = 0; i < len; i++) {
			if (atts.getName(i).equals("type"))
				axis.SetType(atts.getValue(i).trim());
			else if (atts.getName(i).equals("display")) {
			} // ignore during load
			else if (atts.getName(i).equals("low"))
				axis.SetLow(Double.parseDouble(atts.getValue(i).trim()));
			else if (atts.getName(i).equals("high"))
				axis.SetHigh(Double.parseDouble(atts.getValue(i).trim()));
			else if (atts.getName(i).equals("ticks"))
				axis.SetTickMarks(Double.parseDouble(atts.getValue(i).trim()));
			else if (atts.getName(i).equals("numbers"))
				axis.SetNumbers((int) Math.round(Double.parseDouble(atts.getValue(i).trim()) / axis.GetTickMarks()));
			else if (atts.getName(i).equals("grid")) {
				axis.EnableGrid();
				axis.SetGridLines((int) Math.round(Double.parseDouble(atts.getValue(i).trim()) / axis.GetTickMarks()));
			} else if (atts.getName(i).equals("font"))
				axis.SetFont(atts.getValue(i).trim());
			else if (atts.getName(i).equals("color"))
				axis.SetColor(atts.getValue(i).trim());
		}
	}
}

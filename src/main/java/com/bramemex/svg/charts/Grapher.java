/*
 * Turns an XML data document into a GDML or SVG graph by running it through a chain of XSLT
 * stylesheets taken from a validated stylesheet directory. A constructor or SetStylesheetDirectory
 * fixes that directory first. Each MakeGraph overload then writes the graph's meta-data to a
 * temporary XML file, builds a new StylesheetPipe whose stages depend on that meta-data,
 * transforms the input into the output, and deletes the temporary file. The stylesheets reach the
 * meta-data only through that file's path, which is passed as a parameter, so the file must exist
 * for the whole transform. Any failure in these steps reaches the caller as an IOException that
 * keeps only the underlying message.
 */
package com.bramemex.svg.charts;

import com.bramemex.svg.charts.MetaData.MetaData;
import com.bramemex.xml.xslt.StylesheetPipe;
import com.bramemex.xml.xslt.XSLTException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
 *  This class constructs SVG or GDML documents that contain instructions which
 *  describe a graph.
 *<P>
 *  The entry point for a Grapher object is its MakeGraph method against XML
 *  instructions that describe a graph.
 *<P>
 *  A stylesheet directory is part of the instantiation of a Grapher,
 *  i.e.&nbsp;the root of the configuration tree under which charting
 *  elements are located.
 *<P>
 *  The specified stylesheet directory must be the root of the XSLT stylesheet
 *  tree.  The contents of that tree should be:
 *<UL>
 *    <LI><samp>parts</samp> directory
 *    <UL>
 *      <LI> <samp>invert.xsl</samp> to rotate the graph if needed
 *      <LI> <samp>makegdml.xsl</samp> to create a GDML file
 *      <LI> <samp>rowlabels.xsl</samp> to cull a column to use as row labels
 *    </UL>
 *    <LI> <samp>bar.xsl</samp> to lay out a bar graph
 *    <LI> <samp>column.xsl</samp> to lay out a column graph
 *    <LI> <samp>line.xsl</samp> to lay out a line graph
 *    <LI> <samp>pie.xsl</samp> (or <samp>donut.xsl</samp>) to lay out a pie
 *         (or donut) graph
 *</UL>
 */
public class Grapher
{
   /**
    *  The directory containing the graph-generation stylesheets and their
    *  subdirectories.
    */
   private File   StylesheetDir;

   /**
    *  Name of the subdirectory under a configuration directory from which the
    *  graph-generation stylesheets are taken.
    */
   private static final String DirUnderConfigDir        = "xsl";

   /**
    *  Name of a second possible subdirectory under a configuration directory
    *  which contains stylesheets related to chart generation.
    */
   private static final String SubDirUnderConfigDir1    = "chart";

   /**
    *  Name of a third possible subdirectory under a configuration directory
    *  which contains stylesheets related to chart generation.
    */
   private static final String SubDirUnderConfigDir2    = "charts";

   /**
    *  Name of the subdirectory under which all chart-related parts are
    *  located.
    */
   private static final String PartsDirectory           = "parts";

   /**
    *  Name of the row labels stylesheet (without the suffix).
    */
   private static final String RowLabelStylesheet       = "rowlabels";

   /**
    *  Name of the orientation-adjustment stylesheet (without the suffix).
    */
   private static final String InversionStylesheet      = "invert";

   /**
    *  Name of the GDML construction stylesheet (without the suffix).
    */
   private static final String MakeGDMLStylesheet       = "makegdml";

   /**
    *  This is the suffix for an XSL stylesheet file.
    */
   private static final String StylesheetSuffix   = ".xsl";

   /**
    *  This is the parameter name that is used to pass the name of the
    *  file that contains the XML meta-data for the graph.
    */
   private static final String MetaDataParamName        = "metadatafile";

   /**
    *  Creates a new Grapher with no stylesheet directory set.
    */
   public Grapher()
   {
   }

   /**
    *  Creates a new Grapher with the specified stylesheet directory.
    *  <P>
    *  If whatever directory is specified is not found, the constructor will
    *  try:
    *  <UL>
    *    <LI>&lt;stylesheet-directory&gt;/xsl/chart
    *    <LI>&lt;stylesheet-directory&gt;/xsl/charts
    *  </UL>
    *  in that order before giving up and throwing an exception.
    *
    *  @param   stylesheetDirectory  the pathname of a directory that is
    *                                expected to have the charting stylesheets
    *                                and subdirectories;
    *
    *  @throws  IllegalArgumentException   if stylesheetDirectory is null, if
    *                                      it does not point to a directory, or
    *                                      if the contents of that directory
    *                                      do not include all required files
    *                                      and subdirectories.
    */
   public Grapher(String stylesheetDirectory) throws IllegalArgumentException
   {
      // Checked here because new File(String) would throw a NullPointerException on null; this
      // check raises the documented IllegalArgumentException instead, before any directory search
      // starts.
      if (stylesheetDirectory == null)
         throw new IllegalArgumentException("No graph stylesheet directory specified.");

      SetStylesheetDirectory(new File(stylesheetDirectory));
   }

   /**
    *  Creates a new Grapher with the specified stylesheet directory.
    *  <P>
    *  If whatever directory is specified is not found, the constructor will
    *  try:
    *  <UL>
    *    <LI>&lt;stylesheet-directory&gt;/xsl/chart
    *    <LI>&lt;stylesheet-directory&gt;/xsl/charts
    *  </UL>
    *  in that order before giving up and throwing an exception.
    *
    *  @param   stylesheetDirectory  a File locating a directory that is
    *                                expected to have the charting
    *                                stylesheets and subdirectories;
    *
    *  @throws  IllegalArgumentException   if stylesheetDirectory is null, if
    *                                      it does not point to a directory, or
    *                                      if the contents of that directory
    *                                      do not include all required files
    *                                      and subdirectories.
    */
   public Grapher(File stylesheetDirectory) throws IllegalArgumentException
   {
      // Without this check a null would reach TestStylesheetDirectory and fail there with a
      // NullPointerException, which SetStylesheetDirectory does not catch because it only catches
      // IllegalArgumentException.
      if (stylesheetDirectory == null)
         throw new IllegalArgumentException("No graph stylesheet directory specified.");

      SetStylesheetDirectory(stylesheetDirectory);
   }

   /**
    *  Given XML-format instructions in a file from which to construct a
    *  GDML or SVG graph, perform that construction and place the result
    *  in a specified pathname.
    *
    *  @param   metadata    the attributes of the graph, specified by a
    *                       MetaData object;
    *
    *  @param   input       name of the pathname of a file containing XML
    *                       instructions that describe a graph;
    *
    *  @param   output      name of the pathname of a file in which the
    *                       resulting GDML document will reside.
    *
    *
    *  @throws  IOException indicates that an error has occurred
    */
   public void MakeGraph(MetaData metadata, String input, String output)
               throws IOException
   {
      // Both files are opened before anything else runs. A missing input or an unwritable output
      // path therefore fails with FileNotFoundException before any temporary meta-data file
      // exists, and the output file is created or truncated here even if graph construction fails
      // later. Both are closed when the graph is made or fails.
      try (InputStream in = new BufferedInputStream(new FileInputStream(input));
           OutputStream out = new BufferedOutputStream(new FileOutputStream(output)))
      {
         MakeGraph(metadata, in, out);
      }
   }

   /**
    *  Given XML-format instructions in a file from which to construct a
    *  GDML or SVG graph, perform that construction and place the result
    *  in a specified file.
    *
    *  @param   metadata    the attributes of the graph, specified by a
    *                       MetaData object;
    *
    *  @param   input       File from which XML graph descriptions
    *                       are read;
    *
    *  @param   output      File to which resulting GDML or SVG output goes.
    *
    *  @throws  IOException indicates that an error has occurred
    */
   public void MakeGraph(MetaData metadata, File input, File output)
               throws IOException
   {
      // Works like the String-path overload: the files are opened here, which also truncates the
      // output and closes both at the end, and the stream overload does all the remaining work.
      try (InputStream in = new BufferedInputStream(new FileInputStream(input));
           OutputStream out = new BufferedOutputStream(new FileOutputStream(output)))
      {
         MakeGraph(metadata, in, out);
      }
   }

   /**
    *  Run the graph construction process, reading a source document from an
    *  InputStream and providing the resulting graph definition to an
    *  ordinary OutputStream.
    *
    *  @param   metadata          the attributes of the graph, specified by a
    *                             MetaData object;
    *
    *  @param   input             the source XML
    *
    *  @param   output            the stream to which the resulting GDML or
    *                             SVG graph will be written.
    *
    *  @throws  IOException       invalid stylesheet or stylesheet parameters,
    *                             invalid XML, or writeability problems
    *                             with output stream.
    */
   public void MakeGraph(MetaData metadata,
                         InputStream input,
                         OutputStream output) 
     throws IOException
   {
     // The steps must run in this order. The meta-data file has to exist before the pipe is
     // assembled, because its canonical path becomes the metadatafile stylesheet parameter, and it
     // has to survive until the transform has finished.
     File metaFile;
     try
     {
       metaFile = SaveMetaData(metadata);
     }
     catch (Exception e)
     {
       // Catching Exception also catches the IllegalArgumentException that SaveMetaData throws for
       // empty meta-data and the NullPointerException from a null metadata. Both become an
       // IOException that carries only the original message.
       throw new IOException("Graph meta-data cannot be saved: " + e.getMessage());
     }
       StylesheetPipe pipe;
       try
       {
           // A new pipe is built for each call, so stylesheets appended for one graph are never
           // reused for another; the only state a Grapher keeps between calls is StylesheetDir.
           pipe = new StylesheetPipe();
           AssembleStylesheetPipe(metadata, metaFile, pipe);
       }
       catch (Exception e)
       {
           metaFile.delete();
           throw new IOException("Graph stylesheet pipe not made: " + e.getMessage());
       }
       try
       {
           // The input and output are touched only here, after every stage and the parameter have
           // been set on the pipe.
           pipe.transformData(input, output);
       }
       catch (Exception e)
       {
           metaFile.delete();
           throw new IOException("Graph stylesheet pipe failed: " + e.getMessage());
       }
       try
       {
         // The temporary file is removed only after the transform has finished with the path that
         // was passed to the stylesheets.
         metaFile.delete();
       }
       catch (Exception e)
       {
         throw new IOException("Graph meta-data cannot be removed: " + e.getMessage());
       }
   }

   /**
    *  Run the graph construction process, reading a source document from a
    *  Reader and providing the resulting graph definition to the named
    *  output.
    *
    *  @param   metadata          the attributes of the graph, specified by a
    *                             MetaData object;
    *
    *  @param   input             the source XML
    *
    *  @param   output            the output to which the resulting GDML or
    *                             SVG graph will be written.
    *
    *  @throws  IOException       invalid stylesheet or stylesheet parameters,
    *                             invalid XML, or writeability problems
    *                             with the output.
    */
   public void MakeGraph(MetaData metadata,
                         Reader input,
                         String output) 
     throws IOException
   {
     // Runs the same four steps in the same order as the InputStream overload. Only the transform
     // call differs: it takes a Reader and passes the output name straight to StylesheetPipe.
     File metaFile;
     try
     {
       metaFile = SaveMetaData(metadata);
     }
     catch (Exception e)
     {
       throw new IOException("Graph meta-data cannot be saved: " + e.getMessage());
     }
       StylesheetPipe pipe;
       try
       {
           pipe = new StylesheetPipe();
           AssembleStylesheetPipe(metadata, metaFile, pipe);
       }
       catch (Exception e)
       {
           metaFile.delete();
           throw new IOException("Graph stylesheet pipe not made: " + e.getMessage());
       }
       try {
           pipe.transformData(input, output);
       }
       catch (Exception e)
       {
           metaFile.delete();
           throw new IOException("Graph stylesheet pipe failed: " + e.getMessage());
       }
       try
       {
         metaFile.delete();
       }
       catch (Exception e)
       {
         throw new IOException("Graph meta-data cannot be removed: " + e.getMessage());
       }
   }

   /**
    *  Set the stylesheet directory, after checking it for comprehensiveness
    *  and correctness.
    *
    *  @param   stylesheetDirectory  a File describing the directory in which
    *                                SVG or GDML-generation stylesheets and
    *                                subdirectories can be found.
    *<P>
    *  If whatever directory is specified is not found, this method will
    *  try:
    *  <UL>
    *    <LI>&lt;stylesheet-directory&gt;/xsl/chart
    *    <LI>&lt;stylesheet-directory&gt;/xsl/charts
    *  </UL>
    *  in that order before giving up and throwing an exception.
    *
    *  @throws  IllegalArgumentException  the specified directory lacks any of
    *                                     the required charting stylesheets
    *                                     or subdirectories.
    */
   public void SetStylesheetDirectory( File stylesheetDirectory )
               throws IllegalArgumentException
   {
      // Tries up to three candidates in order: the directory as given, then dir/xsl/chart, then
      // dir/xsl/charts. The first candidate that passes TestStylesheetDirectory becomes
      // StylesheetDir. For example, if /opt/cfg has no parts directory but /opt/cfg/xsl/charts is
      // valid, the first two tests throw and the third succeeds.
      try
      {
         TestStylesheetDirectory( stylesheetDirectory );
         // The field is assigned only after the test passes, so a failed call leaves any earlier
         // StylesheetDir in place.
         StylesheetDir = stylesheetDirectory;
      }
      catch (IllegalArgumentException e1)
      {
         try
         {
            File configDir1 = new File(new File(stylesheetDirectory, DirUnderConfigDir),
                                       SubDirUnderConfigDir1);
            TestStylesheetDirectory( configDir1 );
            StylesheetDir = configDir1;
         }
         catch (IllegalArgumentException e2)
         {
            try
            {
               File configDir2 = new File(new File(stylesheetDirectory, DirUnderConfigDir),
                                          SubDirUnderConfigDir2);
               TestStylesheetDirectory( configDir2 );
               StylesheetDir = configDir2;
            }
            catch (IllegalArgumentException e3)
            {
               // Rethrowing e1 reports the problem with the directory the caller named, not with
               // the last fallback that was tried.
               throw(e1);  // throw the first exception seen
            }
         }
      }
   }

  /**
   *  Save the meta-data to a temporary file location so that it
   *  can be used for XSLT's.
   */
  private File SaveMetaData ( MetaData metadata ) throws IOException
  {
    // The whole meta-data document comes from toString(); a null metadata fails here with a
    // NullPointerException.
    String mData = metadata.toString();

    // Empty meta-data is rejected before any file is created; MakeGraph reports this as an
    // IOException saying the meta-data cannot be saved.
    if (mData.length() == 0)
      throw new IllegalArgumentException("No graph meta-data available");

    // Created in the platform's default temporary directory under a unique generated name that
    // starts with metadata and ends in .xml, so concurrent graphs never share a file.
    File metaFile = File.createTempFile("metadata", ".xml");
    // The UTF-8 charset is named explicitly so the bytes written do not depend on the platform's
    // default charset.
    BufferedWriter stream =
           new BufferedWriter(new OutputStreamWriter(new FileOutputStream(metaFile),
                                                     "UTF-8"));
    stream.write(mData);
    stream.close();
    return metaFile;
  }


   /**
    *  Given metadata, prepare to parse document and render a graph using an
    *  appropriately assembled set of stylesheets.
    *
    *  @param   metadata     MetaData object describing the parameters of the
    *                        desired graph;
    *
    *  @param   metafile     file holding the saved XML meta-data;
    *
    *  @param   pipe         StylesheetPipe to be set with the relevant
    *                        stylesheets and parameters.
    *
    *  @throws  FileNotFoundException if required stylesheets or subdirectories
    *                                 cannot be found.
    *
    *  @throws  IOException           cannot access either stylesheets or
    *                                 subdirectories.
    *
    *  @throws  XSLTException         invalid stylesheets or parameters.
    */
   private void AssembleStylesheetPipe( MetaData metadata,
                                        File metafile, 
                                        StylesheetPipe pipe )
               throws FileNotFoundException, IOException, XSLTException
   {
      // With the no-argument constructor StylesheetDir is still null, and new File(null, "parts")
      // resolves to a relative parts path under the working directory.
      File partsDir = new File(StylesheetDir, PartsDirectory);

      /*
       *  If we need to (1) get the row labels from the first column,
       *  (2) invert the graph, the order of events must be (1), (2),
       *  then the actual graph rendering.
       */
      if (metadata.GetRowLabels())
      {
         pipe.appendStylesheet(new File(partsDir, RowLabelStylesheet + StylesheetSuffix));
      }

      // The comparison is exact and case-sensitive. Only "rows" adds the inversion stage;
      // "columns", "Rows" or any other value leaves the data as given.
      if (metadata.GetOrientation().equals("rows"))
      {
         pipe.appendStylesheet(new File(partsDir, InversionStylesheet + StylesheetSuffix));
      }

      // makegdml.xsl is always appended, after any row-label and inversion stages.
      pipe.appendStylesheet(new File(partsDir, MakeGDMLStylesheet + StylesheetSuffix));

      // Passes the temporary file's canonical path under the name metadatafile; this parameter is
      // the only route by which the meta-data reaches the stylesheets.
      pipe.setParameter(MetaDataParamName, metafile.getCanonicalPath());

      // The final, type-specific stage is taken from StylesheetDir itself rather than from parts,
      // with the type lowercased, so a type of "Pie" selects pie.xsl. This file is not among those
      // TestStylesheetDirectory checks.
      pipe.appendStylesheet(new File(StylesheetDir, metadata.GetType().toLowerCase() + StylesheetSuffix));
   }

   /**
    *  Determine if a directory exists and contains the proper charting
    *  stylesheets and a 'parts' subdirectory.
    *
    *  @param   stylesheetDirectory  File describing the directory to be
    *                                examined;
    *
    *  @throws  IllegalArgumentException if any of the required entities is
    *                                    missing, unreadable, or unusable.
    */
   private void TestStylesheetDirectory( File stylesheetDirectory )
                 throws IllegalArgumentException
   {
      //  Now we'll verify that critical parts can be read.

      if (stylesheetDirectory.isDirectory() == false)
      {
         // Reached when the path does not exist or names a plain file, since File.isDirectory
         // returns false in both cases.
         throw new IllegalArgumentException("Graph stylesheet path is not a directory: " + stylesheetDirectory);
      }

      if (stylesheetDirectory.canRead() == false)
         throw new IllegalArgumentException("Graph stylesheet directory cannot be read: " +
                                             stylesheetDirectory);

      // Only the three parts stylesheets are probed. File.canRead returns false for a missing
      // file, so each check covers both absence and unreadability, and a missing parts directory
      // fails at the first of them. The chart-type stylesheets in the root directory are not
      // checked.
      File partsDir = new File(stylesheetDirectory, PartsDirectory);
      File tmpl = new File(partsDir, RowLabelStylesheet + StylesheetSuffix);

      if (tmpl.canRead() == false)
         throw new IllegalArgumentException("Graph row label stylesheet not found: "
                                             + tmpl.toString() );

      tmpl = new File(partsDir, InversionStylesheet + StylesheetSuffix);

      if (tmpl.canRead() == false)
         throw new IllegalArgumentException("Graph orientation inversion stylesheet not found: "
                                             + tmpl.toString() );

      tmpl = new File(partsDir, MakeGDMLStylesheet + StylesheetSuffix);

      if (tmpl.canRead() == false)
         throw new IllegalArgumentException("Graph description stylesheet not found: "
                                             + tmpl.toString() );
   }
}

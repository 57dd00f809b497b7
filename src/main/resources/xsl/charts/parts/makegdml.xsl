<?xml version="1.0" encoding="UTF-8"?>
<!--
  Writes one GDML document: the chart's saved metadata, read from the file that Grapher names
  in the parameter metadatafile, then the data's ROW elements.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:param name="metadatafile"/>

  <xsl:template match="/">
    <gdml>
      <xsl:copy-of select="document($metadatafile)/metadata"/>
      <xsl:copy-of select="//ROW"/>
    </gdml>
  </xsl:template>

</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- Moves the text of each ROW's first COL into a label attribute of that ROW, and drops that COL. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="ROW">
    <xsl:copy>
      <xsl:apply-templates select="@*"/>
      <xsl:attribute name="label"><xsl:value-of select="normalize-space(COL[1])"/></xsl:attribute>
      <xsl:apply-templates select="node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="ROW/COL[1]"/>

</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!-- Bar chart: horizontal bars, one per value, growing right from the value axis. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2000/svg">

  <xsl:include href="parts/chart.xsl"/>

  <xsl:variable name="horizontal" select="true()"/>

  <xsl:template name="plot">
    <xsl:apply-templates select="$meta/y-axis" mode="draw"/>
    <xsl:apply-templates select="$meta/x-axis" mode="draw"/>
    <xsl:call-template name="bars"/>
    <xsl:call-template name="legend"/>
  </xsl:template>

</xsl:stylesheet>

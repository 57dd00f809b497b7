<?xml version="1.0" encoding="UTF-8"?>
<!--
  Line chart: a polyline per series through its value in each category.  Stacked lines run
  through the running total of the series up to theirs, percent lines through that total's
  share of the category's total.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2000/svg">

  <xsl:include href="parts/chart.xsl"/>

  <xsl:variable name="horizontal" select="false()"/>

  <xsl:template name="plot">
    <xsl:apply-templates select="$meta/y-axis" mode="draw"/>
    <xsl:apply-templates select="$meta/x-axis" mode="draw"/>
    <xsl:for-each select="$rows[1]/COL">
      <xsl:variable name="j" select="position()"/>
      <polyline class="series" fill="none" stroke-width="2">
        <xsl:attribute name="stroke"><xsl:call-template name="color"/></xsl:attribute>
        <xsl:attribute name="points">
          <xsl:for-each select="$rows">
            <xsl:variable name="v">
              <xsl:choose>
                <xsl:when test="$style = 'percent'"><xsl:value-of select="sum(COL[position() &lt;= $j]) * 100 div sum(COL)"/></xsl:when>
                <xsl:when test="$style = 'stacked'"><xsl:value-of select="sum(COL[position() &lt;= $j])"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="number(COL[$j])"/></xsl:otherwise>
              </xsl:choose>
            </xsl:variable>
            <xsl:value-of select="concat($cstart + (position() - 0.5) * $slot, ',', $vstart + ($v - $low) * $vscale, ' ')"/>
          </xsl:for-each>
        </xsl:attribute>
      </polyline>
    </xsl:for-each>
    <xsl:call-template name="legend"/>
  </xsl:template>

</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  Pie chart: one slice per ROW, from the first series, each labelled with the ROW's name.  Style
  extract pulls the first slice out of the pie, exploded pulls every slice out.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2000/svg">

  <xsl:include href="parts/chart.xsl"/>

  <xsl:variable name="horizontal" select="false()"/>
  <xsl:variable name="total" select="sum($rows/COL[1])"/>
  <xsl:variable name="cx" select="$W div 2"/>
  <xsl:variable name="cy" select="($H + 30) div 2"/>
  <xsl:variable name="r" select="($W * ($W &lt; $H - 30) + ($H - 30) * ($W &gt;= $H - 30)) div 2 - 40"/>

  <xsl:template name="plot">
    <g font-size="10" stroke="white">
      <xsl:for-each select="$rows">
        <!-- angles in degrees, clockwise from twelve o'clock -->
        <xsl:variable name="start" select="360 * sum(preceding-sibling::ROW/COL[1]) div $total - 90"/>
        <xsl:variable name="end" select="$start + 360 * COL[1] div $total"/>
        <xsl:variable name="mid" select="($start + $end) div 2"/>
        <xsl:variable name="out" select="$r * 0.15 * ($style = 'exploded' or ($style = 'extract' and position() = 1))"/>
        <xsl:variable name="cs"><xsl:call-template name="cos"><xsl:with-param name="deg" select="$start"/></xsl:call-template></xsl:variable>
        <xsl:variable name="ss"><xsl:call-template name="sin"><xsl:with-param name="deg" select="$start"/></xsl:call-template></xsl:variable>
        <xsl:variable name="cm"><xsl:call-template name="cos"><xsl:with-param name="deg" select="$mid"/></xsl:call-template></xsl:variable>
        <xsl:variable name="sm"><xsl:call-template name="sin"><xsl:with-param name="deg" select="$mid"/></xsl:call-template></xsl:variable>
        <xsl:variable name="ce"><xsl:call-template name="cos"><xsl:with-param name="deg" select="$end"/></xsl:call-template></xsl:variable>
        <xsl:variable name="se"><xsl:call-template name="sin"><xsl:with-param name="deg" select="$end"/></xsl:call-template></xsl:variable>
        <g transform="translate({$cx + $out * $cm} {$cy + $out * $sm})">
          <!-- two arcs, each through half the slice, so that no arc passes half a circle -->
          <path class="slice" d="M0,0 L{$r * $cs},{$r * $ss} A{$r},{$r} 0 0 1 {$r * $cm},{$r * $sm} A{$r},{$r} 0 0 1 {$r * $ce},{$r * $se} Z">
            <xsl:attribute name="fill"><xsl:call-template name="color"/></xsl:attribute>
          </path>
          <text x="{($r + 6) * $cm}" y="{($r + 6) * $sm + 4}" stroke="none">
            <xsl:attribute name="text-anchor">
              <xsl:choose><xsl:when test="$cm &lt; 0">end</xsl:when><xsl:otherwise>start</xsl:otherwise></xsl:choose>
            </xsl:attribute>
            <xsl:call-template name="row-name"/>
          </text>
        </g>
      </xsl:for-each>
    </g>
  </xsl:template>

  <xsl:template name="cos">
    <xsl:param name="deg"/>
    <xsl:call-template name="sin">
      <xsl:with-param name="deg" select="$deg + 90"/>
    </xsl:call-template>
  </xsl:template>

  <!-- The sine of an angle in degrees, brought into -180..180 and summed as a Taylor series -->
  <xsl:template name="sin">
    <xsl:param name="deg"/>
    <xsl:variable name="x" select="($deg - 360 * floor(($deg + 180) div 360)) * 3.14159265358979 div 180"/>
    <xsl:call-template name="taylor">
      <xsl:with-param name="x" select="$x"/>
      <xsl:with-param name="term" select="$x"/>
    </xsl:call-template>
  </xsl:template>

  <!-- x - x^3/3! + x^5/5! - ..., to the x^21 term -->
  <xsl:template name="taylor">
    <xsl:param name="x"/>
    <xsl:param name="term"/>
    <xsl:param name="n" select="1"/>
    <xsl:param name="sum" select="0"/>
    <xsl:choose>
      <xsl:when test="$n &gt; 21"><xsl:value-of select="$sum"/></xsl:when>
      <xsl:otherwise>
        <xsl:call-template name="taylor">
          <xsl:with-param name="x" select="$x"/>
          <xsl:with-param name="term" select="-$term * $x * $x div (($n + 1) * ($n + 2))"/>
          <xsl:with-param name="n" select="$n + 2"/>
          <xsl:with-param name="sum" select="$sum + $term"/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

</xsl:stylesheet>

<?xml version="1.0" encoding="UTF-8"?>
<!--
  What the chart stylesheets share: the SVG document with its size, background and title, the
  axes, the legend, the bars of column.xsl and bar.xsl, and the series colours.  The including
  stylesheet sets $horizontal (true for bars that grow to the right) and defines the named
  template "plot".  In the plot, categories (the ROWs) lie along one direction, "c", and values
  along the other, "v".
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns="http://www.w3.org/2000/svg">

  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:variable name="meta" select="/gdml/metadata"/>
  <xsl:variable name="rows" select="/gdml/ROW"/>
  <xsl:variable name="style" select="normalize-space($meta/style)"/>
  <xsl:variable name="W" select="number($meta/size/@width)"/>
  <xsl:variable name="H" select="number($meta/size/@height)"/>
  <xsl:variable name="series" select="count($rows[1]/COL)"/>
  <xsl:variable name="low" select="number($meta/y-axis/@low)"/>
  <xsl:variable name="high" select="number($meta/y-axis/@high)"/>

  <!-- The plot area; the legend stands to its right. -->
  <xsl:variable name="left" select="60"/>
  <xsl:variable name="right" select="$W - 100"/>
  <xsl:variable name="top" select="40"/>
  <xsl:variable name="bottom" select="$H - 35"/>

  <!-- (A boolean in arithmetic counts 1 when true and 0 when false.) -->
  <!-- Categories run right from the left edge, or for bars up from the bottom edge. -->
  <xsl:variable name="cstart" select="$left * not($horizontal) + $bottom * $horizontal"/>
  <xsl:variable name="slot"
      select="(($right - $left) * not($horizontal) - ($bottom - $top) * $horizontal) div count($rows)"/>
  <!-- Values run up from the bottom edge, or for bars right from the left edge. -->
  <xsl:variable name="vstart" select="$bottom * not($horizontal) + $left * $horizontal"/>
  <xsl:variable name="vscale"
      select="(($right - $left) * $horizontal - ($bottom - $top) * not($horizontal)) div ($high - $low)"/>
  <!-- Where the value axis writes its numbers, and the category axis its names. -->
  <xsl:variable name="vside">
    <xsl:choose><xsl:when test="$horizontal">below</xsl:when><xsl:otherwise>left</xsl:otherwise></xsl:choose>
  </xsl:variable>
  <xsl:variable name="cside">
    <xsl:choose><xsl:when test="$horizontal">left</xsl:when><xsl:otherwise>below</xsl:otherwise></xsl:choose>
  </xsl:variable>

  <xsl:template match="/">
    <svg width="{$W}" height="{$H}" viewBox="0 0 {$W} {$H}">
      <xsl:if test="$meta/background">
        <rect width="{$W}" height="{$H}" fill="{$meta/background}"/>
      </xsl:if>
      <xsl:for-each select="$meta/title[normalize-space(.)]">
        <text x="{$W div 2}" y="20" text-anchor="middle" font-size="16">
          <xsl:call-template name="font"/>
          <xsl:value-of select="."/>
        </text>
      </xsl:for-each>
      <xsl:call-template name="plot"/>
    </svg>
  </xsl:template>

  <!-- font-family and fill from the font and color attributes of the current element -->
  <xsl:template name="font">
    <xsl:if test="@font and @font != '[Default]'">
      <xsl:attribute name="font-family"><xsl:value-of select="@font"/></xsl:attribute>
    </xsl:if>
    <xsl:if test="@color">
      <xsl:attribute name="fill"><xsl:value-of select="@color"/></xsl:attribute>
    </xsl:if>
  </xsl:template>

  <!-- The colour of series (or pie slice) number i -->
  <xsl:template name="color">
    <xsl:param name="i" select="position()"/>
    <xsl:variable name="k" select="($i - 1) mod 8"/>
    <xsl:choose>
      <xsl:when test="$k = 0">steelblue</xsl:when>
      <xsl:when test="$k = 1">orange</xsl:when>
      <xsl:when test="$k = 2">seagreen</xsl:when>
      <xsl:when test="$k = 3">crimson</xsl:when>
      <xsl:when test="$k = 4">gold</xsl:when>
      <xsl:when test="$k = 5">mediumpurple</xsl:when>
      <xsl:when test="$k = 6">sienna</xsl:when>
      <xsl:otherwise>teal</xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- A ROW's name: its label, else its number -->
  <xsl:template name="row-name">
    <xsl:choose>
      <xsl:when test="@label"><xsl:value-of select="@label"/></xsl:when>
      <xsl:otherwise><xsl:value-of select="position()"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- A line between two points given as category and value coordinates -->
  <xsl:template name="seg">
    <xsl:param name="c1"/>
    <xsl:param name="c2" select="$c1"/>
    <xsl:param name="v1"/>
    <xsl:param name="v2" select="$v1"/>
    <xsl:param name="color"/>
    <xsl:choose>
      <xsl:when test="$horizontal"><line x1="{$v1}" y1="{$c1}" x2="{$v2}" y2="{$c2}" stroke="{$color}"/></xsl:when>
      <xsl:otherwise><line x1="{$c1}" y1="{$v1}" x2="{$c2}" y2="{$v2}" stroke="{$color}"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- Text at position p along the left or the bottom edge of the plot -->
  <xsl:template name="edge-text">
    <xsl:param name="p"/>
    <xsl:param name="side"/>
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="$side = 'left'"><text x="{$left - 6}" y="{$p + 4}" text-anchor="end"><xsl:value-of select="$text"/></text></xsl:when>
      <xsl:otherwise><text x="{$p}" y="{$bottom + 14}" text-anchor="middle"><xsl:value-of select="$text"/></text></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- The current axis element's label text: above the plot for the left edge, under it for the bottom -->
  <xsl:template name="axis-label">
    <xsl:param name="side"/>
    <xsl:choose>
      <xsl:when test="$side = 'left'"><text x="4" y="{$top - 8}"><xsl:value-of select="."/></text></xsl:when>
      <xsl:otherwise><text x="{($left + $right) div 2}" y="{$H - 6}" text-anchor="middle"><xsl:value-of select="."/></text></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- The value axis, low to high, with its ticks, numbers and grid lines -->
  <xsl:template match="y-axis[@display = 'yes']" mode="draw">
    <g font-size="10">
      <xsl:call-template name="font"/>
      <xsl:call-template name="seg">
        <xsl:with-param name="c1" select="$cstart"/>
        <xsl:with-param name="v1" select="$vstart"/>
        <xsl:with-param name="v2" select="$vstart + ($high - $low) * $vscale"/>
        <xsl:with-param name="color" select="@color"/>
      </xsl:call-template>
      <xsl:call-template name="ticks"/>
      <xsl:call-template name="axis-label">
        <xsl:with-param name="side" select="$vside"/>
      </xsl:call-template>
    </g>
  </xsl:template>

  <!-- Tick number i of the value axis, then the ones after it -->
  <xsl:template name="ticks">
    <xsl:param name="i" select="0"/>
    <xsl:variable name="v" select="$low + $i * @ticks"/>
    <xsl:if test="@ticks &gt; 0 and $v &lt;= $high + @ticks div 1000">
      <xsl:variable name="p" select="$vstart + ($v - $low) * $vscale"/>
      <xsl:call-template name="seg">
        <xsl:with-param name="c1" select="$cstart"/>
        <xsl:with-param name="c2" select="$cstart + 8 * $horizontal - 4"/>
        <xsl:with-param name="v1" select="$p"/>
        <xsl:with-param name="color" select="@color"/>
      </xsl:call-template>
      <xsl:if test="$i mod round(@numbers div @ticks) = 0">
        <xsl:call-template name="edge-text">
          <xsl:with-param name="p" select="$p"/>
          <xsl:with-param name="side" select="$vside"/>
          <xsl:with-param name="text" select="format-number($v, '0.###')"/>
        </xsl:call-template>
      </xsl:if>
      <xsl:if test="@grid and $i mod round(@grid div @ticks) = 0">
        <xsl:call-template name="seg">
          <xsl:with-param name="c1" select="$cstart"/>
          <xsl:with-param name="c2" select="$cstart + count($rows) * $slot"/>
          <xsl:with-param name="v1" select="$p"/>
          <xsl:with-param name="color" select="'lightgray'"/>
        </xsl:call-template>
      </xsl:if>
      <xsl:call-template name="ticks">
        <xsl:with-param name="i" select="$i + 1"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- The category axis along the zero line, with each ROW's name -->
  <xsl:template match="x-axis[@display = 'yes']" mode="draw">
    <g font-size="10">
      <xsl:call-template name="font"/>
      <xsl:call-template name="seg">
        <xsl:with-param name="c1" select="$cstart"/>
        <xsl:with-param name="c2" select="$cstart + count($rows) * $slot"/>
        <xsl:with-param name="v1" select="$vstart - $low * $vscale"/>
        <xsl:with-param name="color" select="@color"/>
      </xsl:call-template>
      <xsl:for-each select="$rows">
        <xsl:call-template name="edge-text">
          <xsl:with-param name="p" select="$cstart + (position() - 0.5) * $slot"/>
          <xsl:with-param name="side" select="$cside"/>
          <xsl:with-param name="text"><xsl:call-template name="row-name"/></xsl:with-param>
        </xsl:call-template>
      </xsl:for-each>
      <xsl:call-template name="axis-label">
        <xsl:with-param name="side" select="$cside"/>
      </xsl:call-template>
    </g>
  </xsl:template>

  <xsl:template match="*" mode="draw"/>

  <!-- A key for each series, named by the first ROW's COL names -->
  <xsl:template name="legend">
    <g font-size="10">
      <xsl:for-each select="$rows[1]/COL">
        <xsl:variable name="y" select="$top + 16 * (position() - 1)"/>
        <rect x="{$W - 92}" y="{$y}" width="10" height="10">
          <xsl:attribute name="fill"><xsl:call-template name="color"/></xsl:attribute>
        </rect>
        <text x="{$W - 78}" y="{$y + 9}">
          <xsl:value-of select="@name"/>
          <xsl:if test="not(@name)">Series <xsl:value-of select="position()"/></xsl:if>
        </text>
      </xsl:for-each>
    </g>
  </xsl:template>

  <!--
    One bar per value.  Normal bars stand side by side in their category; stacked ones stand on
    the values before them of the same sign; percent ones stand on the shares before them.
  -->
  <xsl:template name="bars">
    <xsl:variable name="stacked" select="$style = 'stacked' or $style = 'percent'"/>
    <xsl:variable name="thick" select="$slot * 0.8 div ($series * not($stacked) + $stacked)"/>
    <xsl:for-each select="$rows">
      <xsl:variable name="at" select="$cstart + (position() - 0.9) * $slot"/>
      <xsl:variable name="share" select="100 div sum(COL)"/>
      <xsl:for-each select="COL">
        <xsl:variable name="base">
          <xsl:choose>
            <xsl:when test="$style = 'percent'"><xsl:value-of select="sum(preceding-sibling::COL) * $share"/></xsl:when>
            <xsl:when test="$style = 'stacked' and . &lt; 0"><xsl:value-of select="sum(preceding-sibling::COL[. &lt; 0])"/></xsl:when>
            <xsl:when test="$style = 'stacked'"><xsl:value-of select="sum(preceding-sibling::COL[. &gt;= 0])"/></xsl:when>
            <xsl:otherwise>0</xsl:otherwise>
          </xsl:choose>
        </xsl:variable>
        <xsl:variable name="size">
          <xsl:choose>
            <xsl:when test="$style = 'percent'"><xsl:value-of select=". * $share"/></xsl:when>
            <xsl:otherwise><xsl:value-of select="number(.)"/></xsl:otherwise>
          </xsl:choose>
        </xsl:variable>
        <xsl:variable name="c1" select="$at + (position() - 1) * $thick * not($stacked)"/>
        <xsl:variable name="c2" select="$c1 + $thick"/>
        <xsl:variable name="v1" select="$vstart + ($base - $low) * $vscale"/>
        <xsl:variable name="v2" select="$vstart + ($base + $size - $low) * $vscale"/>
        <xsl:variable name="x1" select="$c1 * not($horizontal) + $v1 * $horizontal"/>
        <xsl:variable name="x2" select="$c2 * not($horizontal) + $v2 * $horizontal"/>
        <xsl:variable name="y1" select="$v1 * not($horizontal) + $c1 * $horizontal"/>
        <xsl:variable name="y2" select="$v2 * not($horizontal) + $c2 * $horizontal"/>
        <!-- the smaller of each pair is the corner, the difference the extent -->
        <rect class="value" x="{$x1 * ($x1 &lt;= $x2) + $x2 * ($x2 &lt; $x1)}"
            y="{$y1 * ($y1 &lt;= $y2) + $y2 * ($y2 &lt; $y1)}"
            width="{($x2 - $x1) * (2 * ($x2 &gt; $x1) - 1)}" height="{($y2 - $y1) * (2 * ($y2 &gt; $y1) - 1)}">
          <xsl:attribute name="fill"><xsl:call-template name="color"/></xsl:attribute>
        </rect>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>

</xsl:stylesheet>

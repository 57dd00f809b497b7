<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the data round: the Nth COL of every ROW makes the Nth new ROW.  COL names become the
  new ROWs' labels, and ROW labels the new COLs' names.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="/">
    <xsl:variable name="rows" select="//ROW"/>
    <DATA>
      <xsl:for-each select="$rows[1]/COL">
        <xsl:variable name="n" select="position()"/>
        <ROW>
          <xsl:if test="@name">
            <xsl:attribute name="label"><xsl:value-of select="@name"/></xsl:attribute>
          </xsl:if>
          <xsl:for-each select="$rows">
            <COL>
              <xsl:if test="@label">
                <xsl:attribute name="name"><xsl:value-of select="@label"/></xsl:attribute>
              </xsl:if>
              <xsl:value-of select="COL[$n]"/>
            </COL>
          </xsl:for-each>
        </ROW>
      </xsl:for-each>
    </DATA>
  </xsl:template>

</xsl:stylesheet>

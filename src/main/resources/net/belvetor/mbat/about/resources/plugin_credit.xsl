<?xml version="1.0" encoding="UTF-8"?>
<!-- The plug-in credits of the About dialog: <plugins><plugin><name/><workspace/><id/><desc/>
     <version/><provider/><author/><contact/><acknowledgement/></plugin>...</plugins> as HTML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/plugins">
    <html>
      <body>
        <h2>Plugin Credits</h2>
        <xsl:if test="not(plugin)">
          <p>No plugins are loaded.</p>
        </xsl:if>
        <xsl:for-each select="plugin">
          <xsl:sort select="name"/>
          <h3><xsl:value-of select="name"/><xsl:text> </xsl:text><xsl:value-of select="version"/></h3>
          <p><xsl:value-of select="desc"/></p>
          <table>
            <tr><td class="label">Extension</td><td><xsl:value-of select="workspace"/> / <xsl:value-of select="id"/></td></tr>
            <tr><td class="label">Provider</td><td><xsl:value-of select="provider"/></td></tr>
            <tr><td class="label">Author</td><td><xsl:value-of select="author"/></td></tr>
            <tr><td class="label">Contact</td><td><xsl:value-of select="contact"/></td></tr>
            <tr><td class="label">Acknowledgement</td><td><xsl:value-of select="acknowledgement"/></td></tr>
          </table>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>

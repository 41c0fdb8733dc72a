<?xml version="1.0" encoding="UTF-8"?>
<!-- A mail body: how many companies the model holds. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<html><body><p>Companies: <xsl:value-of select="count(//company)"/></p></body></html>
	</xsl:template>
</xsl:stylesheet>

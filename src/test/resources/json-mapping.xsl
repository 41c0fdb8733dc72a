<?xml version="1.0" encoding="UTF-8"?>
<!-- JSON input, an object with a "companies" array or a top-level array, to the data model. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<companies>
			<xsl:for-each select="/*/*">
				<company>
					<number><xsl:value-of select="number"/></number>
					<name><xsl:value-of select="name"/></name>
				</company>
			</xsl:for-each>
		</companies>
	</xsl:template>
</xsl:stylesheet>

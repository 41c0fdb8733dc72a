<?xml version="1.0" encoding="UTF-8"?>
<!-- CSV input (a header row, then number;name) to the data model of data-model.xsd. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/csv">
		<companies>
			<xsl:for-each select="record[position() > 1]">
				<company>
					<number><xsl:value-of select="field[1]"/></number>
					<name><xsl:value-of select="field[2]"/></name>
				</company>
			</xsl:for-each>
		</companies>
	</xsl:template>
</xsl:stylesheet>

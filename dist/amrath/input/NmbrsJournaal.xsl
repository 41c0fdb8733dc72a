<?xml version="1.0" encoding="UTF-8"?>
<!-- The Nmbrs answer with the journal of a payroll run to the <Journaal> part of the model. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<Journaal>
			<Periode><xsl:value-of select="//*:Period"/></Periode>
			<xsl:for-each select="//*:Line">
				<Regel>
					<Grootboekrekening><xsl:value-of select="*:Account"/></Grootboekrekening>
					<Kostenplaats><xsl:value-of select="*:CostCenter"/></Kostenplaats>
					<Omschrijving><xsl:value-of select="*:Description"/></Omschrijving>
					<Bedrag><xsl:value-of select="*:Amount"/></Bedrag>
				</Regel>
			</xsl:for-each>
		</Journaal>
	</xsl:template>
</xsl:stylesheet>

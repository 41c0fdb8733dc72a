<?xml version="1.0" encoding="UTF-8"?>
<!-- The model to an Exact journal import: one entry, dated on the last day of the run's period,
	with a line for each journal line. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:utils="java:nl.evnofen.exchanger.saxon.XsltUtils" exclude-result-prefixes="utils">
	<xsl:template match="/root">
		<xsl:variable name="date" select="utils:getLastDateOfPeriod(Journaal/Periode)"/>
		<eExact>
			<GLEntries>
				<GLEntry>
					<Description>Salaris <xsl:value-of select="Journaal/Periode"/></Description>
					<Date><xsl:value-of select="$date"/></Date>
					<xsl:for-each select="Journaal/Regel">
						<FinEntryLine number="{position()}">
							<Date><xsl:value-of select="$date"/></Date>
							<GLAccount code="{Grootboekrekening}"/>
							<Costcenter code="{Kostenplaats}"/>
							<Description><xsl:value-of select="Omschrijving"/></Description>
							<Amount>
								<Currency code="EUR"/>
								<Value><xsl:value-of select="Bedrag"/></Value>
							</Amount>
						</FinEntryLine>
					</xsl:for-each>
				</GLEntry>
			</GLEntries>
		</eExact>
	</xsl:template>
</xsl:stylesheet>

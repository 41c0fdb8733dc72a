<?xml version="1.0" encoding="UTF-8"?>
<!-- The model to an Exact personnel import: a Resource for each employee. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/root">
		<eExact>
			<Resources>
				<xsl:for-each select="Medewerkers/Medewerker">
					<Resource number="{Nummer}">
						<LastName><xsl:value-of select="Achternaam"/></LastName>
						<FirstName><xsl:value-of select="Voornaam"/></FirstName>
						<Initials><xsl:value-of select="Voorletters"/></Initials>
						<Gender><xsl:value-of select="Geslacht"/></Gender>
						<BirthDate><xsl:value-of select="Geboortedatum"/></BirthDate>
						<Email><xsl:value-of select="Email"/></Email>
					</Resource>
				</xsl:for-each>
			</Resources>
		</eExact>
	</xsl:template>
</xsl:stylesheet>

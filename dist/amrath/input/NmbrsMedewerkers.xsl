<?xml version="1.0" encoding="UTF-8"?>
<!-- The Nmbrs answer with a company's employees to the <Medewerkers> part of the model. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<Medewerkers>
			<xsl:for-each select="//*:Employee">
				<Medewerker>
					<Nummer><xsl:value-of select="*:Number"/></Nummer>
					<Voornaam><xsl:value-of select="*:FirstName"/></Voornaam>
					<Achternaam><xsl:value-of select="*:LastName"/></Achternaam>
					<Voorletters><xsl:value-of select="*:Initials"/></Voorletters>
					<Geslacht><xsl:value-of select="*:Gender"/></Geslacht>
					<Geboortedatum><xsl:value-of select="*:BirthDate"/></Geboortedatum>
					<Email><xsl:value-of select="*:Email"/></Email>
				</Medewerker>
			</xsl:for-each>
		</Medewerkers>
	</xsl:template>
</xsl:stylesheet>

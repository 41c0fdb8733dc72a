<?xml version="1.0" encoding="UTF-8"?>
<!-- <nmbrs> with username, token and company to the Nmbrs request for the company's employees. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:soap="http://www.w3.org/2003/05/soap-envelope">
	<xsl:template match="/nmbrs">
		<root>
			<request>
				<id><xsl:value-of select="company"/></id>
				<method>POST</method>
				<content>
					<mime-type>application/soap+xml</mime-type>
					<charset>UTF-8</charset>
					<action>action="https://api.nmbrs.nl/soap/v3/EmployeeService/List_GetByCompany"</action>
				</content>
				<body>
					<soap:Envelope xmlns="https://api.nmbrs.nl/soap/v3/EmployeeService">
						<soap:Header>
							<AuthHeader>
								<Username><xsl:value-of select="username"/></Username>
								<Token><xsl:value-of select="token"/></Token>
							</AuthHeader>
						</soap:Header>
						<soap:Body>
							<List_GetByCompany>
								<CompanyId><xsl:value-of select="company"/></CompanyId>
							</List_GetByCompany>
						</soap:Body>
					</soap:Envelope>
				</body>
			</request>
		</root>
	</xsl:template>
</xsl:stylesheet>

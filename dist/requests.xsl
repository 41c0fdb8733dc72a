<?xml version="1.0" encoding="UTF-8"?>
<!-- The data model to web requests: for each company, the Nmbrs SOAP call for its employees. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:soap="http://www.w3.org/2003/05/soap-envelope">
	<xsl:template match="/companies">
		<root>
			<xsl:for-each select="company">
				<request>
					<id><xsl:value-of select="number"/></id>
					<method>POST</method>
					<content>
						<mime-type>application/soap+xml</mime-type>
						<charset>UTF-8</charset>
						<action>action="https://api.nmbrs.nl/soap/v3/EmployeeService/List_GetByCompany"</action>
					</content>
					<body>
						<soap:Envelope>
							<soap:Body>
								<List_GetByCompany xmlns="https://api.nmbrs.nl/soap/v3/EmployeeService">
									<CompanyId><xsl:value-of select="number"/></CompanyId>
								</List_GetByCompany>
							</soap:Body>
						</soap:Envelope>
					</body>
				</request>
			</xsl:for-each>
		</root>
	</xsl:template>
</xsl:stylesheet>

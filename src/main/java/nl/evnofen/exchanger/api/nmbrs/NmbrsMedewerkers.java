package nl.evnofen.exchanger.api.nmbrs;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.ExchangeException;

/**
 * The employees of a company, from the Nmbrs SOAP API.
 */
public class NmbrsMedewerkers {

	/**
	 * @return the Nmbrs answer, also kept as nmbrs-medewerkers.xml in workDirectory
	 */
	public XdmNode getMedewerkers(String companyNr, String workDirectory) throws ExchangeException {
		return NmbrsClient.send("<company>" + companyNr + "</company>", "NmbrsMedewerkersRequest.xsl", workDirectory,
				"nmbrs-medewerkers.xml");
	}

}

package nl.evnofen.exchanger.api.nmbrs;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.ExchangeException;

/**
 * The journal of a company's payroll run, from the Nmbrs SOAP API.
 */
public class NmbrsJournaal {

	/**
	 * @return the Nmbrs answer, also kept as nmbrs-journaal.xml in workDirectory
	 */
	public XdmNode getJournal(String companyNr, String year, String run, String workDirectory) throws ExchangeException {
		return NmbrsClient.send("<company>" + companyNr + "</company><year>" + year + "</year><run>" + run + "</run>",
				"NmbrsJournaalRequest.xsl", workDirectory, "nmbrs-journaal.xml");
	}

}

package nl.evnofen.exchanger.api.nmbrs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.ExchangeException;
import nl.evnofen.exchanger.api.ApiEndpoint;
import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.properties.PropertiesConfigurationReader;
import nl.evnofen.exchanger.saxon.SaxonUtils;

import org.apache.commons.configuration2.Configuration;

/**
 * Sends one request to the Nmbrs SOAP API. The URL and credentials are the "nmbrs.*" keys of
 * dist/amrath/input/nmbrs.properties and the request is made by a stylesheet beside it, both
 * resolved against the folder the program starts in. The raw answer is kept in the work directory.
 */
class NmbrsClient {

	private NmbrsClient() {
	}

	static XdmNode send(String parameters, String stylesheet, String workDirectory, String answerFile) throws ExchangeException {
		String inputDirectory = System.getProperty("user.dir") + "/dist/amrath/input/";
		PropertiesConfigurationReader reader = new PropertiesConfigurationReader();
		reader.read(inputDirectory + "nmbrs.properties");
		Configuration configuration = reader.get("nmbrs");

		XdmNode input = SaxonUtils.buildXdmNode("<nmbrs><username>" + configuration.getString("nmbrs.username")
				+ "</username><token>" + configuration.getString("nmbrs.token") + "</token>" + parameters + "</nmbrs>");
		XdmNode requests = new DocumentStyler().transform(input, inputDirectory + stylesheet);
		ApiEndpoint endpoint = new ApiEndpoint(configuration.getString("nmbrs.url"), inputDirectory + stylesheet);
		String answer = endpoint.executeRequests(requests).values().iterator().next();
		try {
			Files.write(Paths.get(workDirectory, answerFile), answer.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return SaxonUtils.buildXdmNode(answer);
	}

}

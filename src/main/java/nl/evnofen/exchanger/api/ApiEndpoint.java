/*
 * Turns a mapped input document into HTTP requests sent to one configured endpoint. call runs an
 * XSLT stylesheet over the data to build a request document and logs it. executeRequests then
 * sends each request element in document order and collects the response bodies keyed by each
 * element's id. buildRequest reads the method, content type, body and headers of one request
 * element using XPath. Requests are sent one after another over a single client, and the first
 * failed request stops the rest.
 */
package nl.evnofen.exchanger.api;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;

import nl.evnofen.exchanger.io.DocumentStyler;
import nl.evnofen.exchanger.logging.DataLogger;
import nl.evnofen.exchanger.logging.ProcessLogManager;
import nl.evnofen.exchanger.logging.ProcessLogger;
import nl.evnofen.exchanger.saxon.ProcessorFactory;

import org.apache.commons.configuration2.Configuration;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiEndpoint {

	private static final Logger LOGGER = LogManager.getLogger(ApiEndpoint.class);
	private static final ProcessLogger PROCESS_LOGGER = ProcessLogManager.getLogger(ApiEndpoint.class);
	
	private DataLogger dataLogger;
	private DocumentStyler styler;
	private String stylesheetPath;
	private URI endpoint;
	/**
	 * Used for every XPath lookup over the request document and its elements.
	 */
	private XPathCompiler compiler;
	
	/**
	 * Reads the stylesheet path from api.requests and the target from api.url. A malformed URI is
	 * rethrown unchecked, so construction fails early.
	 */
	public ApiEndpoint(Configuration configuration){
		dataLogger = DataLogger.getInstance();
		Processor processor = ProcessorFactory.getInstance();
		compiler = processor.newXPathCompiler();
		styler = new DocumentStyler();
		stylesheetPath = configuration.getString("api.requests");
		try {			
			endpoint = new URI(configuration.getString("api.url"));
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same setup as the configuration constructor, but with the URL and stylesheet path given
	 * directly.
	 */
	public ApiEndpoint(String endpointUrl, String stylesheetFilePath) {
		dataLogger = DataLogger.getInstance();
		Processor processor = ProcessorFactory.getInstance();
		compiler = processor.newXPathCompiler();
		styler = new DocumentStyler();
		stylesheetPath = stylesheetFilePath;
		try {			
			endpoint = new URI(endpointUrl);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void call(XdmNode data) {
		String transformRequestsMessage = "creating web requests";
		PROCESS_LOGGER.start(transformRequestsMessage);
		// The stylesheet output must contain root/request elements for executeRequests to find. It
		// is saved as requests.xml through the data logger before anything is sent.
		XdmNode requests = styler.transform(data, stylesheetPath);
		dataLogger.write(requests,"requests.xml");
		PROCESS_LOGGER.complete(transformRequestsMessage);
		String executeRequestsMessage = "executing web requests";
		PROCESS_LOGGER.start(executeRequestsMessage);
		Map<String,String> responses = executeRequests(requests);
		// Each response body goes to its own file; for example, a request with id 7 gives
		// response-7.xml. Files are written only after every request has succeeded, in HashMap
		// iteration order.
		responses.entrySet().forEach(e-> dataLogger.write(e.getValue(), String.format("response-%s.xml", e.getKey())));
		PROCESS_LOGGER.complete(executeRequestsMessage);
	}

	public Map<String,String> executeRequests(XdmNode node)  {
		// Keyed by request id, so two requests with the same id keep only the later response.
		Map<String,String> responses = new HashMap<>();
		// A new client is built for each call and closed when the loop ends or fails.
		try (CloseableHttpClient httpClient = buildHttpClient()){
			BasicResponseHandler httpResponseHandler = new BasicResponseHandler();
			XdmSequenceIterator iterator = compiler.evaluate("//root/request", node).iterator();
			while(iterator.hasNext()){
				XdmItem requestItem = iterator.next();
				String id = compiler.evaluate("id/text()", requestItem).toString();
				HttpUriRequest httpRequest = buildRequest(requestItem);
				
				CloseableHttpResponse httpResponse = httpClient.execute(httpRequest);
				// A 500 status is checked first so that its body is logged before the run is
				// aborted; other statuses go to the handler below.
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_INTERNAL_SERVER_ERROR){
					String error = EntityUtils.toString(httpResponse.getEntity());
					LOGGER.error("Status 500 response, message: " + error);
					throw new RuntimeException("Error executing request");
				}
				try {
					// BasicResponseHandler returns the body as a string for statuses below 300 and
					// otherwise throws HttpResponseException, which also aborts the remaining
					// requests.
					String response = httpResponseHandler.handleResponse(httpResponse);
					responses.put(id, response);
					LOGGER.debug("response: {}", response);
				} catch (HttpResponseException e) {
					LOGGER.error("Error executing request",e);
					throw new RuntimeException("Error executing request", e);
				} finally {
					httpResponse.close();
				}
			}
		} catch (IOException | SaxonApiException e) {
			throw new RuntimeException(e);
		}
		return responses;
	}
	
	private CloseableHttpClient buildHttpClient(){
		return HttpClientBuilder.create().build();
	}
	
	private HttpUriRequest buildRequest(XdmItem requestItem) throws SaxonApiException{
		LOGGER.debug("building web request");
		// Each request element must supply these values; Charset.forName throws on a charset name
		// it does not recognise.
		String mimeType = compiler.evaluate("content/mime-type/text()", requestItem).toString();
		String charset =  compiler.evaluate("content/charset/text()", requestItem).toString();
		String action =  compiler.evaluate("content/action/text()", requestItem).toString();
		
		ContentType contentType = ContentType.create(mimeType, Charset.forName(charset));
		LOGGER.debug("Content-Type: {}; charset={}",mimeType, charset);
		
		// All child nodes of body, converted with toString, form the request entity.
		String body = compiler.evaluate("body/child::node()", requestItem).toString();
		LOGGER.debug("body: {}", body);
		HttpEntity entity = new StringEntity(body,contentType);
		String method = compiler.evaluate("method/text()", requestItem).toString();
		
		// The method name is used as written, and every request goes to the same endpoint URI.
		RequestBuilder builder = RequestBuilder.create(method).setUri(endpoint).setEntity(entity);
		// Replaces the entity's content type with the mime type, charset and action joined by
		// semicolons. For example, text/xml, UTF-8 and action a give text/xml;charset=UTF-8;a.
		builder.setHeader("Content-Type", new StringBuilder().append(mimeType).append(";").append("charset=").append(charset).append(";").append(action).toString());

		XdmSequenceIterator iterator = compiler.evaluate("headers/header", requestItem).iterator();
		while(iterator.hasNext()){
			XdmItem headerItem = iterator.next();
			String headerName = compiler.evaluate("name/text()", headerItem).toString();
			String headerValue = compiler.evaluate("value/text()", headerItem).toString();
			// setHeader replaces any earlier header of the same name. A header element named
			// Content-Type therefore overrides the one built above, and repeated names keep the
			// last value.
			builder.setHeader(headerName, headerValue);
			LOGGER.debug("header: {}, {}",headerName, headerValue);
		}

		return builder.build(); 
	}
}

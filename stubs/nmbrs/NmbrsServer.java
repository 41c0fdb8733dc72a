// Stand-in for the SOAP API of the Nmbrs payroll service, which can't be had here: a plain
// replacement for tests and tries on this machine, not the real service and not its code.
// Start: java stubs/nmbrs/NmbrsServer.java <port> stubs/nmbrs/data.xml
// It answers SOAP 1.2 POSTs on every path; the operation is the element inside the SOAP Body:
// - List_GetByCompany(CompanyId): the company's employees
// - Journals_GetByRunCompany(CompanyId, Year, RunId): the company's journal of that payroll run
// Answers come from the data file; an unknown company, year or run gives an empty result, an
// unknown operation HTTP 500 with a SOAP fault.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NmbrsServer {

	private static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";

	private static Document data;

	public static void main(String[] args) throws Exception {
		data = parse(new FileInputStream(args[1]));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/", NmbrsServer::answer);
		server.start();
		System.out.println("Nmbrs stand-in listening on port " + args[0]);
	}

	private static void answer(HttpExchange exchange) throws java.io.IOException {
		int status = 200;
		String body;
		try {
			Node operation = select(parse(exchange.getRequestBody()), "/*[local-name()='Envelope']/*[local-name()='Body']/*[1]").item(0);
			if (operation == null) {
				throw new IllegalArgumentException("No operation in the SOAP Body");
			}
			String name = operation.getLocalName();
			String company = "/companies/company[@id='" + value(operation, "CompanyId") + "']";
			NodeList result;
			if (name.equals("List_GetByCompany")) {
				result = select(data, company + "/Employee");
			} else if (name.equals("Journals_GetByRunCompany")) {
				result = select(data, company + "/journal[@year='" + value(operation, "Year") + "' and @run='"
						+ value(operation, "RunId") + "']/*");
			} else {
				throw new IllegalArgumentException("Unknown operation: " + name);
			}
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < result.getLength(); i++) {
				items.append(serialize(result.item(i)));
			}
			body = "<" + name + "Response><" + name + "Result>" + items + "</" + name + "Result></" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			body = "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
					+ String.valueOf(e.getMessage()).replace("&", "&amp;").replace("<", "&lt;") + "</soap:Text></soap:Reason></soap:Fault>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The text of the operation's child element; quotes are dropped so it can stand in an XPath literal. */
	private static String value(Node operation, String name) throws Exception {
		Node found = select(operation, "*[local-name()='" + name + "']").item(0);
		return found == null ? "" : found.getTextContent().trim().replace("'", "");
	}

	private static NodeList select(Node context, String expression) throws Exception {
		XPath xpath = XPathFactory.newInstance().newXPath();
		return (NodeList) xpath.evaluate(expression, context, XPathConstants.NODESET);
	}

	private static Document parse(InputStream source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(source);
	}

	private static String serialize(Node node) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}
}

/*
 * Converts a JSON file to an XML document tree in three passes. Jackson reads the JSON tree and
 * writes it as XML bytes, a JAXP DOM builder parses those bytes, and Saxon wraps the resulting DOM
 * as an XdmNode. Both document builders are created once per converter and reused across convert
 * calls.
 */
package nl.evnofen.exchanger.input.convert;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.io.XdmNodeSerializer;
import nl.evnofen.exchanger.saxon.ProcessorFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * create XML document from JSON file.
 */
public class JsonToXmlConverter {

    private static final Logger LOGGER = LogManager.getLogger(JsonToXmlConverter.class);

    private DocumentBuilder javaxDocumentBuilder;
    private net.sf.saxon.s9api.DocumentBuilder saxonDocumentBuilder;

    public JsonToXmlConverter() {
        // Wrapping the DOM with a Saxon builder lets the parsed document be used as an XdmNode
        // without being rebuilt as a new tree.
        saxonDocumentBuilder = ProcessorFactory.getInstance().newDocumentBuilder();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            javaxDocumentBuilder  = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * convert JSON document to XML document.
	 *
	 * @param jsonFilePath Path to JSON document
	 *
	 * @return XML document tree
	 */
	public XdmNode convert(String jsonFilePath) {
        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode objectNode;
        try {
            JsonNode jsonNode = objectMapper.readTree(new File(jsonFilePath));
            // A top-level array has no single element to become the XML root, so it is placed
            // under an ArrayItems field; for example, [1,2] becomes an object whose ArrayItems
            // field holds [1,2].
            if (jsonNode.isArray()) {
                // JSON document does not have a root, so create one
                objectNode = objectMapper.createObjectNode();
                objectNode.set("ArrayItems", jsonNode);
            } else {
                // JSON document has a root, use it for mapping to XML DOM
                objectNode = (ObjectNode) jsonNode;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        ByteArrayOutputStream xmlOutputStream = new ByteArrayOutputStream();
        XmlMapper xmlMapper = new XmlMapper();
        try {
            // The XML is serialized into an in-memory buffer, and that buffer is then fed to the
            // DOM parser below.
            xmlMapper.writeValue(xmlOutputStream, objectNode);

            // The tree is serialized a second time just for this log line, so the whole XML is
            // logged at info level on every call.
            LOGGER.info(xmlMapper.writeValueAsString(objectNode));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        InputStream xmlInputStream = new ByteArrayInputStream(xmlOutputStream.toByteArray());
        InputSource inputSource = new InputSource(xmlInputStream);

        Document document;
        try {
            // The bytes are given without a declared encoding, so the parser works out the
            // encoding from the content itself.
            document = javaxDocumentBuilder.parse(inputSource);
        } catch (SAXException | IOException e) {
            throw new RuntimeException(e);
        }

        XdmNode node = saxonDocumentBuilder.wrap(document);

        // The guard avoids serializing the whole tree when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(XdmNodeSerializer.toString(node));
        }

        return node;
    }
}

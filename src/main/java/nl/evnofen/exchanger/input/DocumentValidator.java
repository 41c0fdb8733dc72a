/*
 * Compiles the schema file once in the constructor and reuses it for every call to validate. Each
 * node is first serialized to XML text and then parsed by a fresh validator. Schema and I/O errors
 * surface as unchecked exceptions.
 */
package nl.evnofen.exchanger.input;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.io.XdmNodeSerializer;

import org.xml.sax.SAXException;

/**
 * Validates documents against an XML schema. An invalid document throws with the validator's
 * message.
 */
public class DocumentValidator {

	private Schema schema;

	public DocumentValidator(String schemaPath) {
		try {
			schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(schemaPath));
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	public void validate(XdmNode node) {
		try {
			// A new Validator on each call, because a compiled Schema may be shared but a
			// Validator is not thread-safe.
			schema.newValidator().validate(new StreamSource(new StringReader(XdmNodeSerializer.toString(node))));
		} catch (SAXException | IOException e) {
			// The validator's own text becomes the message, so callers see the failing value
			// rather than a class name.
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}

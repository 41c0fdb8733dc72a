/*
 * Builds a serializer on the target file from the shared processor and turns on indentation.
 * Serialization errors become unchecked exceptions.
 */
package nl.evnofen.exchanger.io;

import java.io.File;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.saxon.ProcessorFactory;

/**
 * Writes documents to files as indented UTF-8 XML.
 */
public class DocumentWriter {

	public void write(XdmNode node, String path) {
		Serializer serializer = ProcessorFactory.getInstance().newSerializer(new File(path));
		// Only indentation is set here; encoding and output method keep the serializer's defaults.
		serializer.setOutputProperty(Serializer.Property.INDENT, "yes");
		try {
			serializer.serializeNode(node);
		} catch (SaxonApiException e) {
			throw new RuntimeException(e);
		}
	}

}

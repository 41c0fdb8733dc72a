/*
 * Turns a node into a string through a fresh serializer of the shared processor, with no output
 * properties set. DocumentValidator parses this text to validate it.
 */
package nl.evnofen.exchanger.io;

import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.saxon.ProcessorFactory;

/**
 * Serializes nodes to XML text.
 */
public class XdmNodeSerializer {

	private XdmNodeSerializer() {
	}

	public static String toString(XdmNode node) {
		try {
			return ProcessorFactory.getInstance().newSerializer().serializeNodeToString(node);
		} catch (SaxonApiException e) {
			throw new RuntimeException(e);
		}
	}

}

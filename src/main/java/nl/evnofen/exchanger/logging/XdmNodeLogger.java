/*
 * Serializes an XDM node in memory as indented UTF-8 XML, using the shared Saxon processor. The
 * whole text is then written as one log event at the logger and level the caller gives.
 */
package nl.evnofen.exchanger.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.saxon.ProcessorFactory;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

public class XdmNodeLogger {

	private Processor processor;
	
	public XdmNodeLogger() {
		processor = ProcessorFactory.getInstance();
	}

	public void log(XdmNode node, Logger logger, Level level) {
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Serializer serializer = processor.newSerializer(out);
			serializer.setOutputProperty(Serializer.Property.ENCODING, StandardCharsets.UTF_8.name());
			serializer.setOutputProperty(Serializer.Property.INDENT, "yes");
			// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read after
			// the serializer closes it.
			serializer.setCloseOnCompletion(true);
			
			serializer.serializeNode(node);
			
			// The bytes are decoded as UTF-8, the encoding they were serialized in.
			logger.log(level, out.toString(StandardCharsets.UTF_8));
		} catch (IOException | SaxonApiException e) {
			// Serialization errors and stream-close failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
}

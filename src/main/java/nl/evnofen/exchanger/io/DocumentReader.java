/*
 * Builds Saxon XdmNode trees from a file path with a charset, from an in-memory byte buffer, or
 * from a file path alone. The first two routes go through a private Reader-based method that
 * closes the reader after building, while the last lets Saxon open the file itself. Every route
 * logs the serialized tree when debug logging is enabled.
 */
package nl.evnofen.exchanger.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.saxon.ProcessorFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * read documents from various sources.
 */
public class DocumentReader {

    private static final Logger LOGGER = LogManager.getLogger(DocumentReader.class);

    private Processor processor = ProcessorFactory.getInstance();
    /**
     * One builder per reader instance; the tree-model constructor changes it, so every read on
     * that instance uses that model.
     */
    private DocumentBuilder builder = processor.newDocumentBuilder();

	/**
	 * new reader.
	 */
	public DocumentReader() {
    }

	/**
	 * Create reader which uses specified tree model.
	 *
	 * @param model tree model
	 */
	public DocumentReader(TreeModel model) {
        builder.setTreeModel(model);
    }

	/**
	 * read input file.
	 *
	 * @param path     path to input file
	 * @param encoding encoding of file
	 *
	 * @return document tree of given input
	 */
	public XdmNode read(String path, Charset encoding) {
        // Decoding is fixed by the given charset, because Saxon receives characters rather than
        // bytes and so does not apply the XML encoding declaration.
        return read(new InputStreamReader(DocumentReaderInputStream.open(path), encoding));
    }

	public XdmNode read(ByteArrayOutputStream out) {
        // The bytes are decoded as UTF-8, as DataLogger encodes them.
        return read(new InputStreamReader(new ByteArrayInputStream(out.toByteArray()), StandardCharsets.UTF_8));
    }

	private XdmNode read(Reader reader) {
        XdmNode node;

        try {
            node = builder.build(new StreamSource(reader));
        } catch (SaxonApiException e) {
            throw new RuntimeException(e);
        } finally {
            // The reader is closed whether or not the build succeeded, which releases the
            // underlying stream on every path.
            try {
                reader.close();
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("read input:");
            LOGGER.debug(XdmNodeSerializer.toString(node));
        }

        return node;
    }

    public XdmNode read(String file) {
        XdmNode node;

        try {
            // Saxon opens the file itself here, so no charset is passed and the encoding comes
            // from the document.
            node = builder.build(new File(file));
        } catch (SaxonApiException e) {
            throw new RuntimeException(e);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("read input:");
            LOGGER.debug(XdmNodeSerializer.toString(node));
        }

        return node;
    }

}

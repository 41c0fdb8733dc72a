package nl.evnofen.exchanger.io;

import java.io.File;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XsltTransformer;

import nl.evnofen.exchanger.saxon.ProcessorFactory;

/**
 * Transforms documents with XSLT stylesheets. The result is a document node built in the tree
 * model given at construction, Saxon's default model otherwise.
 */
public class DocumentStyler {

	private TreeModel model = TreeModel.TINY_TREE;

	public DocumentStyler() {
	}

	public DocumentStyler(TreeModel model) {
		this.model = model;
	}

	public XdmNode transform(XdmNode input, String stylesheetPath) {
		try {
			XsltTransformer transformer = ProcessorFactory.getInstance().newXsltCompiler()
					.compile(new StreamSource(new File(stylesheetPath))).load();
			XdmDestination destination = new XdmDestination();
			destination.setTreeModel(model);
			transformer.setInitialContextNode(input);
			transformer.setDestination(destination);
			transformer.transform();
			return destination.getXdmNode();
		} catch (SaxonApiException e) {
			throw new RuntimeException(e);
		}
	}

}

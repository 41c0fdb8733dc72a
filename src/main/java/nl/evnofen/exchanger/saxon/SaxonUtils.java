/*
 * Parses XML strings into documents through the shared Saxon processor, and grafts one document's
 * root element under another's root element. Every document built here uses the linked tree, the
 * form whose nodes addChild can cast and change.
 */
package nl.evnofen.exchanger.saxon;

import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.tree.linked.DocumentImpl;
import net.sf.saxon.tree.linked.ElementImpl;

import nl.evnofen.exchanger.ExchangeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SaxonUtils {

	private static final Logger LOGGER = LogManager.getLogger(SaxonUtils.class);
	
	private SaxonUtils() {
	}
	
	public static XdmNode buildXdmNode(String pContent) throws ExchangeException  {
		StringReader lReader  = new StringReader(pContent);
		StreamSource lSource = new StreamSource(lReader);
		
		Processor processor = ProcessorFactory.getInstance();
		DocumentBuilder documentBuilder = processor.newDocumentBuilder();
		// The linked tree is required because addChild casts to DocumentImpl and inserts children.
		// The default tree model would fail that cast.
		documentBuilder.setTreeModel(TreeModel.LINKED_TREE);
		
		try {
			return documentBuilder.build(lSource);
		} catch (SaxonApiException e) {
			LOGGER.error("Error getting XdmNode from response", e);
			// The failure is logged first and then rethrown as a checked ExchangeException with
			// the same message.
			throw new ExchangeException("Error getting XdmNode from response", e);
		}	
		
	}
	
	public static void addChild(XdmNode pParent, XdmNode pChild) {
		
		// Both nodes must be linked-tree documents; the child's root element is appended to the parent's root element.
		DocumentImpl parentNode = (DocumentImpl) pParent.getUnderlyingNode();
		DocumentImpl childNode = (DocumentImpl) pChild.getUnderlyingNode();
		ElementImpl parentElem = parentNode.getDocumentElement();
		ElementImpl childElem = childNode.getDocumentElement();
		NodeInfo[] childItemInfo = new NodeInfo[]{childElem};
       
		// false appends the element after any existing children instead of at the start. true lets
		// it inherit namespaces from its new parent.
		parentElem.insertChildren(childItemInfo, false, true);
	}
	
	
	
}

/*
 * Creates an XML model holding an empty root element and writes it to the given path at once, so
 * the file exists after construction. write saves the current model to the same path again.
 */
package nl.evnofen.exchanger;

import java.io.File;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.io.DocumentWriter;
import nl.evnofen.exchanger.saxon.SaxonUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataModel {
	private static final Logger LOGGER = LogManager.getLogger(DataModel.class);

	private final String modelFile;
	private XdmNode model = null;	

	public DataModel(String modelFilePath) throws ExchangeException {		
		LOGGER.info("Create model file {}", modelFilePath);
		modelFile = modelFilePath;
		// A bare file name such as model.xml has no parent, so directory creation is skipped.
		File parentDir = new File(modelFilePath).getParentFile();
		if (parentDir != null) {
			parentDir.mkdirs();
		}
		createEmptyModel();
		write();
	}

	private void createEmptyModel() throws ExchangeException {
		model = SaxonUtils.buildXdmNode("<root></root>");
	}
	
	public void write(){
		DocumentWriter docWriter = new DocumentWriter();
		docWriter.write(model, modelFile);
	}

	public String getModelFilePath() {
		return modelFile;
	}
	
	public XdmNode getModel(){
		return model;
	}
}

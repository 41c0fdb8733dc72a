/*
 * Writes XML documents and moves files into a working directory held in static state, so every
 * user of the single instance shares it. configure sets that directory from "log.output.directory"
 * and must run first, because every path is built from it. sub steps into a child directory and
 * parent steps back out, so later writes land wherever the last of those calls left off. Text is
 * parsed into a node before it is written under the same path rules.
 */
package nl.evnofen.exchanger.logging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import net.sf.saxon.s9api.XdmNode;

import nl.evnofen.exchanger.io.DocumentReader;
import nl.evnofen.exchanger.io.DocumentWriter;

import org.apache.commons.configuration2.Configuration;
import org.apache.commons.io.FileUtils;

public class DataLogger {
	
	private static final ProcessLogger PROCESS_LOGGER = ProcessLogManager.getLogger(DataLogger.class);
	
	private static DataLogger INSTANCE;
	
	/**
	 * sub and parent replace this directory rather than change it, so each sub needs a matching
	 * parent to return to the previous level.
	 */
	private static File workingDirectory;
	
	private static DocumentReader reader = new DocumentReader();
	
	private static DocumentWriter writer = new DocumentWriter();
	
	private DataLogger() {		
	}
	
	public static void configure(Configuration configuration) {
		String outputDirectoryPath = configuration.getString("log.output.directory");
		workingDirectory = new File(outputDirectoryPath);
	}
	
	public static DataLogger getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new DataLogger();
		}
		return INSTANCE;
	}
	
	public void sub(String name) {
		String message = String.format("creating sub directory %s", name);
		PROCESS_LOGGER.start(message);
		String path = getSubPath(name);
		workingDirectory = new File(path);
		// mkdir creates only the last level. If that directory already exists, mkdir does nothing
		// and raises no error.
		workingDirectory.mkdir();
		PROCESS_LOGGER.complete(message);
	}
	
	public void parent() {
		String message = "navigating back to parent directory";
		PROCESS_LOGGER.start(message);
		workingDirectory = new File(workingDirectory.getParent());
		PROCESS_LOGGER.complete(message);		
	}
		
	public void write(XdmNode node, String fileName) {
		writer.write(node, getSubPath(fileName));
	}
	
	public void write(String text, String fileName) {
		
		// The text is encoded as UTF-8, which DocumentReader decodes, before it is parsed.
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
		out.write(bytes,0, bytes.length);
		
		XdmNode node = reader.read(out);
		
		write(node, fileName);
	}
	
	public void moveFile(String sourcePath) {
		try {
			// The working directory must already exist, because false turns off creating it. IO
			// failures are rethrown unchecked.
			FileUtils.moveFileToDirectory(new File(sourcePath), workingDirectory, false);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private String getPath() {
		// The URI path of an existing directory ends in "/", so getSubPath can concatenate
		// directly: "/out/" + "a.xml" gives "/out/a.xml". Characters such as spaces are decoded.
		return workingDirectory.toURI().getPath();
	}
	
	private String getSubPath(String name) {
		return getPath().concat(name);
	}

}

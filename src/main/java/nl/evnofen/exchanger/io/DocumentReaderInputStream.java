/*
 * Opens a path as a raw byte stream and turns a missing file into an unchecked exception; the
 * caller must close the stream.
 */
package nl.evnofen.exchanger.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens input files for the readers.
 */
public class DocumentReaderInputStream {

	private DocumentReaderInputStream() {
	}

	public static InputStream open(String path) {
		try {
			return new FileInputStream(path);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

}

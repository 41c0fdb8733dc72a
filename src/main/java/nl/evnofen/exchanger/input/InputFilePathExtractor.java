package nl.evnofen.exchanger.input;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.configuration2.Configuration;

/**
 * Lists the input files of the folder named by "input.directory", sorted by name.
 */
public class InputFilePathExtractor {

	private InputFilePathExtractor() {
	}

	public static String[] extract(Configuration configuration) {
		File[] files = new File(configuration.getString("input.directory")).listFiles(File::isFile);
		Arrays.sort(files);
		return Arrays.stream(files).map(File::getPath).toArray(String[]::new);
	}

}

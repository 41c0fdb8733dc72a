package nl.evnofen.exchanger;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;

/**
 * Starts the Nmbrs stand-in of stubs/nmbrs as a process, once for all tests, on the port that the
 * example configurations name.
 */
public final class NmbrsStandIn {

	public static final String URL = "http://localhost:18089/";

	private static Process process;

	private NmbrsStandIn() {
	}

	public static synchronized void start() throws Exception {
		if (process != null) {
			return;
		}
		process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/nmbrs/NmbrsServer.java", "18089", "stubs/nmbrs/data.xml").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		for (int i = 0; i < 150 && process.isAlive(); i++) {
			try (Socket socket = new Socket("localhost", 18089)) {
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("the Nmbrs stand-in did not start; is port 18089 taken?");
	}
}

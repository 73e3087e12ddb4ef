package support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

/**
 * Test helpers: change a key of a settings file (the first change saves the file, restoreSettings
 * puts it back) and capture what a call prints.
 */
public class Fixtures {

	public static final String APPIUM_SETTINGS = "src/main/java/properties/appiumServer.properties";
	public static final String DEVICE_SETTINGS = "src/main/java/properties/demoAppProperties/demoTestDeviceConfig.properties";
	/**
	 * Keyed by path and filled once per file, so it holds each file as it was before the first
	 * change.
	 */
	private static final Map<Path, byte[]> saved = new HashMap<>();

	public static String getSetting(String file, String key) throws IOException {
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(Paths.get(file))) {
			props.load(in);
		}
		return props.getProperty(key);
	}

	public static void setSetting(String file, String key, String value) throws IOException {
		Path path = Paths.get(file);
		// putIfAbsent keeps the original bytes; a second change in the same test must not
		// overwrite them with already-changed content.
		saved.putIfAbsent(path, Files.readAllBytes(path));
		Properties props = new Properties();
		try (InputStream in = Files.newInputStream(path)) {
			props.load(in);
		}
		props.setProperty(key, value);
		try (OutputStream out = Files.newOutputStream(path)) {
			// store rewrites the whole file with a timestamp comment, dropping other comments and
			// key order; restoreSettings writes back the exact bytes.
			props.store(out, null);
		}
	}

	public static void restoreSettings() throws IOException {
		for (Map.Entry<Path, byte[]> file : saved.entrySet()) {
			Files.write(file.getKey(), file.getValue());
		}
		// Cleared so the next test saves the files afresh.
		saved.clear();
	}

	/** Runs the call with System.out captured, prints what it printed, and returns that text. */
	public static String captureOutput(Callable<?> call) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			call.call();
		} finally {
			// In finally, so System.out is restored and the captured text echoed even when the
			// call throws; the exception then propagates and nothing is returned.
			System.setOut(console);
			console.print(printed);
		}
		return printed.toString();
	}
}

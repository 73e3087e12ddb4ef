package services;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

import utilities.Tools;

/**
 * Starts the Android emulator named by emulatorName in demoTestDeviceConfig.properties with the
 * SDK's emulator under ANDROID_HOME, and returns once it reports that boot has completed.
 */
public class LaunchEmulator {

	public static void startEmulator() throws IOException {

		Properties demoDeviceProp = new Properties();
		// The path is built from user.dir, so the run must start in the project root or the file
		// is not found.
		try (FileInputStream demoDeviceProperties = new FileInputStream(System.getProperty("user.dir")+"/src/main/java/properties/demoAppProperties/demoTestDeviceConfig.properties")) {
			demoDeviceProp.load(demoDeviceProperties);
		}
		String emulatorName = demoDeviceProp.getProperty("emulatorName");
		// ANDROID_HOME must be set and point at the SDK that holds the emulator binary.
		String emulator = System.getenv("ANDROID_HOME") + "/emulator/emulator";

		Tools.logPrint("Launching emulator: " + emulatorName, Tools.blue);
		// Merging stderr into stdout means the boot line is seen whichever stream carries it, and
		// one reader drains both.
		Process process = new ProcessBuilder(emulator, "-avd", emulatorName).redirectErrorStream(true).start();
		BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));

		String line;
		// readLine blocks until the emulator prints and returns null only once its output closes,
		// which happens when it exits.
		while ((line = output.readLine()) != null) {
			if (line.contains("Boot completed")) {
				Tools.logPrint("Emulator " + emulatorName + " is ready: " + line, Tools.blue);
				// The emulator keeps running and writing; its output is drained so it never blocks.
				Thread drain = new Thread(() -> output.lines().count());
				drain.setDaemon(true);
				drain.start();
				return;
			}
		}
		// The method returns normally here too, so this log line is the only sign that boot did
		// not complete.
		Tools.logPrint("Emulator " + emulatorName + " exited before boot completed", Tools.red);
	}
}

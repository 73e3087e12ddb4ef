/*
 * Starts and stops real Appium servers through Services, StaticServices, DemoAppSetup and
 * AppiumServerSetup. The tests check both whether a port answers and the flags kept in
 * appiumServer.properties. Settings are changed only through Fixtures.setSetting, and restore puts
 * the files back after every method, even a failed one, so a flag set by one test never reaches
 * the next. Port 4726 is used for servers a test drives through Services, and 4723 for
 * StaticServices.
 */
package services;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static support.Fixtures.APPIUM_SETTINGS;
import static support.Fixtures.getSetting;
import static support.Fixtures.setSetting;

import io.appium.java_client.service.local.AppiumDriverLocalService;
import io.appium.java_client.service.local.AppiumServiceBuilder;

import java.io.IOException;

import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

import setup.AppiumServerSetup;
import setup.DemoAppSetup;
import support.Fixtures;

public class ServicesTest {

	@AfterMethod(alwaysRun = true)
	public void restore() throws IOException {
		Fixtures.restoreSettings();
	}

	/**
	 * Reads the port from the stored settings. A missing or non-numeric key makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	private static int port(String key) throws IOException {
		return Integer.parseInt(getSetting(APPIUM_SETTINGS, key));
	}

	/** The shared server answers on its port exactly when the settings say it was created. */
	private static void assertCommonServer(boolean running) throws IOException {
		// Checking both catches a server that runs without the flag set, and a flag left "true"
		// after the server stopped.
		assertEquals(Services.checkIfServerIsRunnning(port("appiumServerPortNumber")), running);
		assertEquals(getSetting(APPIUM_SETTINGS, "serverInstanceCreated"), String.valueOf(running));
	}

	@Test
	public void perAppServerStartsAndStopsOnDemoAppPort() throws Exception {
		DemoAppSetup setup = new DemoAppSetup();
		setup.startAppiumServer();
		// With the stored settings as they are, this server is expected on demoAppPortNumber
		// rather than the common port.
		assertTrue(Services.checkIfServerIsRunnning(port("demoAppPortNumber")));
		setup.stopAppiumServer();
		assertFalse(Services.checkIfServerIsRunnning(port("demoAppPortNumber")));
	}

	@Test
	public void commonServerKeepsItsStateInTheSettings() throws Exception {
		// Switches to the shared-server mode, whose state is written back to the settings file.
		setSetting(APPIUM_SETTINGS, "runAppiumServerInCommonPort", "true");
		AppiumServerSetup common = new AppiumServerSetup();
		common.startAppiumServerInstance();
		assertCommonServer(true);
		common.closeAppiumServerInstance();
		assertCommonServer(false);
	}

	@Test
	public void staleCommonServerFlagIsResetAndTheServerStarted() throws Exception {
		setSetting(APPIUM_SETTINGS, "runAppiumServerInCommonPort", "true");
		// The flag claims a server exists although none runs. startAppiumServer must still bring
		// one up, and stopping must clear the flag.
		setSetting(APPIUM_SETTINGS, "serverInstanceCreated", "true");
		DemoAppSetup setup = new DemoAppSetup();
		setup.startAppiumServer();
		assertCommonServer(true);
		setup.stopAppiumServer();
		assertCommonServer(false);
	}

	@Test
	public void restartLeavesOneServerThatStopServerStops() throws Exception {
		Services services = new Services();
		services.setAppiumServerPort("4726");
		services.startServer();
		// The first service is kept so the test can show that the second startServer stopped it
		// rather than leaving two running.
		AppiumDriverLocalService first = Services.appiumService;
		services.startServer();
		assertFalse(first.isRunning());
		assertTrue(Services.appiumService.isRunning());
		services.stopServer();
		assertFalse(Services.checkIfServerIsRunnning(4726));
	}

	@Test
	public void serverStartedElsewhereIsUsedAndLeftRunning() throws Exception {
		AppiumDriverLocalService elsewhere = AppiumDriverLocalService.buildService(new AppiumServiceBuilder().usingPort(4726));
		elsewhere.start();
		// Clearing the static reference makes Services act as if it started nothing in this JVM.
		// It is then expected to use the server already on 4726 and to leave it running on stop.
		Services.appiumService = null;
		try {
			Services services = new Services();
			services.setAppiumServerPort("4726");
			services.startServer();
			services.stopServer();
			assertTrue(elsewhere.isRunning());
		} finally {
			// Stopped in finally so that later tests can bind port 4726 again.
			elsewhere.stop();
		}
	}

	@Test
	public void staticServicesStartRestartAndStopOnPort4723() throws Exception {
		StaticServices staticServices = new StaticServices();
		staticServices.startServer();
		assertTrue(StaticServices.checkIfServerIsRunnning(4723));
		AppiumDriverLocalService first = StaticServices.service;
		staticServices.startServer();
		assertFalse(first.isRunning());
		assertTrue(StaticServices.service.isRunning());
		staticServices.stopServer();
		assertFalse(StaticServices.checkIfServerIsRunnning(4723));
	}
}

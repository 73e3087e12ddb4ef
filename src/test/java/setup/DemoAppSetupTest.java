/*
 * Opens demo app sessions through DemoAppSetup.capabilities against a started Appium server and
 * checks the static state this leaves behind: driver, automationName, detectedOSVersion and
 * isInstalled. The static fields outlive each test, so freshState resets them first. cleanUp quits
 * any session, stops the server, passes a null driver to Utilities and restores the settings
 * files.
 */
package setup;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;
import static support.Fixtures.APPIUM_SETTINGS;
import static support.Fixtures.DEVICE_SETTINGS;
import static support.Fixtures.captureOutput;
import static support.Fixtures.setSetting;

import io.appium.java_client.android.AndroidDriver;

import org.openqa.selenium.WebDriverException;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import support.Fixtures;
import utilities.Utilities;

public class DemoAppSetupTest {

	private final DemoAppSetup setup = new DemoAppSetup();

	@BeforeMethod
	public void freshState() {
		// The real-device test leaves automationName at "UiAutomator1"; without this reset, later
		// tests would start with it.
		DemoAppSetup.automationName = "UiAutomator2";
		DemoAppSetup.driver = null;
	}

	@AfterMethod(alwaysRun = true)
	public void cleanUp() throws Exception {
		if (DemoAppSetup.driver != null) {
			DemoAppSetup.driver.quit();
		}
		setup.stopAppiumServer();
		new Utilities((AndroidDriver) null);
		Fixtures.restoreSettings();
	}

	@Test
	public void emulatorIsLaunchedAndGetsItsUdidOnTheCommonServer() throws Exception {
		setSetting(APPIUM_SETTINGS, "runAppiumServerInCommonPort", "true");
		setup.startAppiumServer();
		// Capturing the output lets the test see the emulator's "Boot completed" line, which the
		// launch logs.
		String log = captureOutput(() -> DemoAppSetup.capabilities(CoreSetup.demoTestApp));

		assertTrue(log.contains("Boot completed"), "the emulator was not launched");
		assertEquals(DemoAppSetup.driver.getCapabilities().getCapability("udid"), "emulator-5554");
		assertEquals(DemoAppSetup.detectedOSVersion, 11.0);
		assertTrue(DemoAppSetup.isInstalled);
	}

	@Test
	public void oldRealDeviceIsRetriedWithUiAutomator1() throws Exception {
		// On the real device, the first session attempt is expected to be retried with
		// UiAutomator1, and OS 4.4 is detected.
		setSetting(DEVICE_SETTINGS, "runOnEmulator", "false");
		setup.startAppiumServer();
		AndroidDriver driver = DemoAppSetup.capabilities(CoreSetup.demoTestApp);

		assertEquals(driver.getCapabilities().getCapability("automationName"), "UiAutomator1");
		assertEquals(DemoAppSetup.automationName, "UiAutomator1");
		assertEquals(DemoAppSetup.detectedOSVersion, 4.4);
	}

	@Test
	public void missingApkFailsTheSession() throws Exception {
		// Turning off launchInstalledApplication makes the session depend on the named file, so
		// Appium's missing-file error is raised and logged.
		setSetting(DEVICE_SETTINGS, "launchInstalledApplication", "false");
		setup.startAppiumServer();
		String log = captureOutput(() -> expectThrows(WebDriverException.class, () -> DemoAppSetup.capabilities("Missing.apk")));

		assertTrue(log.contains("Missing.apk' does not exist or is not accessible"), "Appium's error was not logged");
		// When creating the session throws, no driver is stored.
		assertEquals(DemoAppSetup.driver, null);
	}

	@Test
	public void unreachableServerFailsTheSession() throws Exception {
		setup.startAppiumServer();
		// Starting and then stopping leaves the configured port with no server answering.
		setup.stopAppiumServer();
		captureOutput(() -> expectThrows(WebDriverException.class, () -> DemoAppSetup.capabilities(CoreSetup.demoTestApp)));

		assertEquals(DemoAppSetup.driver, null);
	}
}

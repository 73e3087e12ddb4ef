package example;

import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;

import java.io.IOException;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import app.demoApp.Login;
import setup.CoreSetup;
import utilities.Utilities;

/**
 * Example app test: starts the Appium server of appiumServer.properties, opens the demo app on the
 * device of demoTestDeviceConfig.properties, adds a dish from below the screen, then stops the
 * server and opens the report.
 */
public class AppExample extends Login {

	/**
	 * Set in openApp and still used by closeApp after all tests of the suite.
	 */
	AndroidDriver driver;

	@BeforeClass
	public void openApp() throws IOException, InterruptedException {
		// The server has to be up before the session is opened, because the session connects to
		// it.
		startAppiumServer();
		driver = capabilities(CoreSetup.demoTestApp);
	}

	@Test
	public void addDish() throws IOException {
		// Ramen Bowl lies below the first screen, so only the scrolling helper can find it, given
		// both lists.
		List<MobileElement> dishNames = driver.findElementsById("com.pyraworkz.godelivery:id/dishName");
		List<MobileElement> addButtons = driver.findElementsById("com.pyraworkz.godelivery:id/addButton");
		Assert.assertTrue(new Utilities(driver).scrollAndGetDishIndexAndAddDish(dishNames, addButtons, "Ramen Bowl"));
	}

	/**
	 * This runs once after the whole suite: the session is quit before its server is stopped, and
	 * the report is opened last.
	 */
	@AfterSuite
	public void closeApp() throws IOException {
		driver.quit();
		stopAppiumServer();
		openReport();
	}
}

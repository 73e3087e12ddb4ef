package example;

import java.io.IOException;

import org.openqa.selenium.WebDriver;
import org.testng.Assert;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.Test;

import setup.WebSetup;

/**
 * Example web test: opens a local page in the browser of globalWeb.properties, checks its title,
 * then ends the session and opens the report.
 */
public class WebExample {

	@Test
	public void pageTitle() throws IOException {
		// A data: URL carries the page itself, so no web server or network is needed.
		WebDriver driver = WebSetup.capabilities("data:text/html,<title>Example page</title><h1>Hello</h1>");
		Assert.assertEquals(driver.getTitle(), "Example page");
	}

	/**
	 * The driver is not kept here; isSessionClosed ends the one WebSetup holds.
	 */
	@AfterSuite
	public void closeSession() throws IOException {
		new WebSetup().isSessionClosed();
	}
}

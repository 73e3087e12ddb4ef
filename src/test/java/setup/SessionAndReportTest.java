/*
 * Checks that WebSetup's browser session opens a page and ends, and that DemoAppSetup.openReport
 * runs. reportExists writes an empty Spark report through ExtentManager only when
 * reports/report.html is missing; flush is what writes the HTML.
 */
package setup;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import java.io.File;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

import resources.ExtentManager;

public class SessionAndReportTest {

	@BeforeClass
	public void reportExists() {
		File report = new File("reports/report.html");
		if (!report.exists()) {
			ExtentManager.createInstance(report.getAbsolutePath()).flush();
		}
	}

	@Test
	public void browserOpensTheUrlAndTheSessionEndsWithTheReport() throws Exception {
		WebDriver driver = WebSetup.capabilities("data:text/html,<title>Local page</title><p>Hello</p>");
		assertEquals(driver.getTitle(), "Local page");

		new WebSetup().isSessionClosed();
		// RemoteWebDriver's session id is null once quit has ended the session.
		assertNull(((RemoteWebDriver) driver).getSessionId());
	}

	@Test
	public void appReportOpensInTheDesktopBrowser() throws Exception {
		new DemoAppSetup().openReport();
	}
}

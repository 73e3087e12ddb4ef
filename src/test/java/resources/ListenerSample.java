package resources;

import org.testng.Assert;
import org.testng.SkipException;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import setup.WebSetup;

/**
 * Run by ListenersTest with a browser open: one test passes, one fails, one is skipped and one is
 * skipped because its data provider fails.
 */
public class ListenerSample {

	@BeforeClass
	public void openBrowser() throws Exception {
		WebSetup.capabilities("data:text/html,<title>Sample</title>");
	}

	/**
	 * alwaysRun makes the browser quit even when a test or configuration method of this class
	 * fails.
	 */
	@AfterClass(alwaysRun = true)
	public void closeBrowser() {
		WebSetup.driver.quit();
	}

	@Test
	public void passing() {
	}

	@Test
	public void failing() {
		// ListenersTest looks for this message in the report.
		Assert.fail("expected failure");
	}

	@Test
	public void skipped() {
		throw new SkipException("not run");
	}

	/**
	 * A data provider that throws makes TestNG skip unprovided, and ListenersTest expects "no
	 * rows" in the report.
	 */
	@DataProvider
	public Object[][] noRows() {
		throw new IllegalStateException("no rows");
	}

	@Test(dataProvider = "noRows")
	public void unprovided(String row) {
	}
}

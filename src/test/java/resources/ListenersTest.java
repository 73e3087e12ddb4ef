/*
 * Runs a sample class through a TestNG run built in code, with one listener attached, and checks
 * what that listener leaves behind. Depending on the test, that is reports/report.html or the
 * console log, plus the failure screenshot at reports/failing.png. runSample wraps one class in an
 * in-memory suite and test and captures everything printed during the run. Each test deletes the
 * screenshot first, so a file from an earlier run cannot pass the length check.
 */
package resources;

import static org.testng.Assert.assertTrue;
import static support.Fixtures.captureOutput;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.openqa.selenium.WebDriver;
import org.testng.ITestListener;
import org.testng.TestNG;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

import utilities.Utilities;

public class ListenersTest {

	/**
	 * This is where the tests expect the failure screenshot; its name matches ListenerSample's
	 * failing test.
	 */
	private final File screenshot = new File("reports/failing.png");

	@BeforeMethod
	public void noScreenshot() {
		// File.delete returns false rather than throwing when the file is absent, so the first run
		// needs no setup.
		screenshot.delete();
	}

	/**
	 * The test name "Listener sample" set below is the context that the report and log checks look
	 * for. The callable returns null because only what the run prints is wanted.
	 */
	private static String runSample(ITestListener listener, Class<?> sample) throws Exception {
		XmlSuite suite = new XmlSuite();
		suite.setName("Listener suite");
		XmlTest test = new XmlTest(suite);
		test.setName("Listener sample");
		test.setXmlClasses(Collections.singletonList(new XmlClass(sample)));
		TestNG testng = new TestNG();
		// Without the default listeners, TestNG writes none of its own reports, so only the given
		// listener reacts to the run's events.
		testng.setUseDefaultListeners(false);
		testng.setXmlSuites(Collections.singletonList(suite));
		testng.addListener(listener);
		return captureOutput(() -> {
			testng.run();
			return null;
		});
	}

	@Test
	public void htmlReportHoldsEachTestUnderItsContextWithTheFailureScreenshot() throws Exception {
		runSample(new ExtentTestNGITestListener(), ListenerSample.class);
		String report = new String(Files.readAllBytes(new File("reports/report.html").toPath()), StandardCharsets.UTF_8);

		assertTrue(report.contains("Listener sample"));
		// "unprovided" and "no rows" show that a test skipped because its data provider threw is
		// still reported with that exception's message. The src check shows the screenshot is
		// linked by a path relative to the report.
		for (String name : new String[] {"passing", "Test passed", "failing", "expected failure", "skipped", "not run", "unprovided", "no rows", "src=\"failing.png\""}) {
			assertTrue(report.contains(name), name + " is missing from the report");
		}
		assertTrue(screenshot.length() > 0, "the failure's screenshot was not saved");
	}

	@Test
	public void consoleListenerLogsEachEventAndTakesTheFailureScreenshot() throws Exception {
		String log = runSample(new Listeners(), ListenerSample.class);

		// Each event is expected as a label, a tab, then the context or method name.
		for (String line : new String[] {"Testing started:\tListener sample", "Testcase success:\tpassing",
				"Testcase failed:\tfailing", "Testcase skipped:\tskipped", "Testing finished:\tListener sample"}) {
			assertTrue(log.contains(line), line + " was not logged");
		}
		assertTrue(screenshot.length() > 0, "the failure's screenshot was not saved");
	}

	@Test
	public void failureWithNoDriverOpenIsReportedAndTheRunGoesOn() throws Exception {
		// Passes a null driver to Utilities before the run, so the sample's failure happens with
		// no driver open.
		new Utilities((WebDriver) null);
		runSample(new ExtentTestNGITestListener(), NoDriverSample.class);
		String report = new String(Files.readAllBytes(new File("reports/report.html").toPath()), StandardCharsets.UTF_8);

		assertTrue(report.contains("no driver open"), "the failure is missing from the report");
		// runsAfterTheFailure has priority 1, so it runs after the failing test. Its entry shows
		// that handling the failure did not end the run.
		assertTrue(report.contains("runsAfterTheFailure"), "the run stopped at the failure");
	}
}

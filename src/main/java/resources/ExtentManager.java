package resources;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.reporter.ExtentSparkReporter;

/**
 * Builds the ExtentReports instance that ExtentTestNGITestListener writes to: one HTML (Spark)
 * report at the given file.
 */
public class ExtentManager {

	/**
	 * Each call returns a new instance, and nothing is written to fileName until flush() is called
	 * on it.
	 */
	public static ExtentReports createInstance(String fileName) {
		ExtentReports extent = new ExtentReports();
		extent.attachReporter(new ExtentSparkReporter(fileName));
		return extent;
	}
}

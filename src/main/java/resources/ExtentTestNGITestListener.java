package resources;

import com.aventstack.extentreports.ExtentReports;
import com.aventstack.extentreports.ExtentTest;

import java.io.IOException;

import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

import utilities.Utilities;

public class ExtentTestNGITestListener implements ITestListener {

	/**
	 * One report is shared by all listener instances and written to reports/report.html under the
	 * working directory, the same file openReport() opens.
	 */
	private static final ExtentReports extent = ExtentManager.createInstance(System.getProperty("user.dir") + "/reports/report.html");
	/**
	 * Per-thread slot, so each thread keeps its own context node.
	 */
	private static final ThreadLocal<ExtentTest> parentTest = new ThreadLocal<ExtentTest>();
	/**
	 * Per-thread current test node, set by onTestStart and cleared once the test's result is
	 * recorded. A skip that comes without onTestStart, as from a failing data provider, makes its
	 * own node.
	 */
	private static final ThreadLocal<ExtentTest> test = new ThreadLocal<ExtentTest>();
	
	// Before starting all tests, below method runs. 
	@Override
	public void onStart(ITestContext result) {
		System.out.println("Testing started:	" + result.getName() + "\n");
		// One parent node per test context; each test method is later added under it as a child.
		ExtentTest parent = extent.createTest(result.getName());
		parentTest.set(parent);
	}
	
	// After ending all tests, below method runs and writes the report. 
	@Override
	public void onFinish(ITestContext result) {
		System.out.println("Testing finished:	" + result.getName() + "\n");
		// Nothing reaches the HTML file until flush(); it runs once per finished context and
		// rewrites the report.
		extent.flush();
	}

	// Individual test failed but within the success percentage. 
	@Override
	public void onTestFailedButWithinSuccessPercentage(ITestResult result) {
		System.out.println("	Testcase FailedButWithinSuccessPercentage:	" + result.getName() + "\n");
	}
	
	 // Before starting @Test, Individual the test is started.
	@Override
	public void onTestStart(ITestResult result) {
		System.out.println("	Testcase started:	" + result.getName());
		 // The node is named after the Java method, not result.getName(), so parameterized runs
		 // share one node name.
		 ExtentTest child =	parentTest.get().createNode(result.getMethod().getMethodName());
         test.set(child);
	}
	
	// Individual test is failed. 
	@Override
	public void onTestFailure(ITestResult result) {
		System.out.println("	Testcase failed:	" + result.getName() + "\n");
		String screenshotName = result.getName();
		try {
			// The screenshot failure is only logged, so a failed capture (no open driver, or a file
			// error) never hides the test failure itself.
			Utilities.getScreenshot(screenshotName);
		} catch (IOException | RuntimeException e) {
			System.err.println("Error in capturing screenshot");
		}
        // Attaches a path made from the test name plus ".png", relative to where the report is
        // opened; it must match the name Utilities.getScreenshot saves under.
        test.get().fail(result.getThrowable()).addScreenCaptureFromPath(screenshotName+".png");
        test.remove();
	}
	
	// Individual test is skipped. 
	@Override
	public void onTestSkipped(ITestResult result) {
		System.out.println("	Testcase skipped:	" + result.getName() + "\n");
		if (test.get() == null) {
			test.set(parentTest.get().createNode(result.getMethod().getMethodName()));
		}
		test.get().skip(result.getThrowable());
		test.remove();
	}
	
	// Individual test is passed. 
	@Override
	public void onTestSuccess(ITestResult result) {
		System.out.println("	Testcase success:	" + result.getName() + "\n");
		test.get().pass("Test passed");
		test.remove();
	}

}

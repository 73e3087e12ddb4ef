package resources;

import java.io.IOException;

import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;

import utilities.Utilities;

/**
 * Console-only listener: it logs the same events as ExtentTestNGITestListener but writes no
 * report.
 */
public class Listeners implements ITestListener {
	
	// Before starting all tests, below method runs. 
	@Override
	public void onStart(ITestContext result) {
		System.out.println("Testing started:	" + result.getName() + "\n");
	}
	
	// After ending all tests, below method runs. 
	@Override
	public void onFinish(ITestContext result) {
		System.out.println("Testing finished:	" + result.getName() + "\n");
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
	}

	// Individual test is passed. 
	@Override
	public void onTestSuccess(ITestResult result) {
		System.out.println("	Testcase success:	" + result.getName() + "\n");
	}

	// Individual test is failed. 
	@Override
	public void onTestFailure(ITestResult result) {
		System.out.println("	Testcase failed:	" + result.getName() + "\n");
		// ScreenShot for failed Tests
		String screenshotName = result.getName();
		try {
			// The screenshot is named after the test, so repeated failures of one test reuse the
			// same name.
			Utilities.getScreenshot(screenshotName);
		} catch (IOException | RuntimeException e) {
			// A failed capture is only logged; the failure event still completes normally.
			System.err.println("Error in capturing screenshot");
		}
	}
	
	// Individual test is skipped. 
	@Override
	public void onTestSkipped(ITestResult result) {
		System.out.println("	Testcase skipped:	" + result.getName() + "\n");
	}

}

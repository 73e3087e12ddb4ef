package resources;

import org.testng.Assert;
import org.testng.annotations.Test;

/** Run by ListenersTest with no browser or device open: the first test fails, the second passes. */
public class NoDriverSample {

	@Test
	public void failsWithoutDriver() {
		Assert.fail("no driver open");
	}

	/**
	 * priority 1 sorts this after failsWithoutDriver, which has the default 0, so it runs after
	 * the failure.
	 */
	@Test(priority = 1)
	public void runsAfterTheFailure() {
	}
}

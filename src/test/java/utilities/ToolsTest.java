/*
 * Checks logPrint's ANSI prefix: "\033[0;31m" for Tools.red, and "\033[0;30m", the black code,
 * when no colour is passed.
 */
package utilities;

import static org.testng.Assert.assertTrue;
import static support.Fixtures.captureOutput;

import org.testng.annotations.Test;

public class ToolsTest {

	@Test
	public void logLinesCarryTheColourCode() throws Exception {
		String log = captureOutput(() -> {
			Tools.logPrint("server started", Tools.red);
			Tools.logPrint("plain line");
			return null;
		});
		assertTrue(log.contains("\033[0;31m [LOG] server started"));
		assertTrue(log.contains("\033[0;30m [LOG] plain line"));
	}
}

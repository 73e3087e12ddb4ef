/*
 * Runs Utilities' gestures, list lookups and scroll helpers on a fresh demo app session for each
 * test, while one Appium server serves the whole class. The dish and add-button lists are fetched
 * once per test and then read again after scrolling. The checks expect each list position to show
 * whichever row is now at that place on screen. Between scroll checks, scrollToText("Margherita
 * Pizza") brings the list back to the top, so each helper starts from the first dish.
 */
package utilities;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;

import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.testng.annotations.AfterClass;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

import setup.CoreSetup;
import setup.DemoAppSetup;

/** Runs Utilities on a demo app session from DemoAppSetup: a list of dishes, 7 rows on screen. */
public class UtilitiesTest {

	private final DemoAppSetup setup = new DemoAppSetup();
	private AndroidDriver driver;
	private Utilities utilities;
	private List<MobileElement> dishNames, addButtons;

	@BeforeClass
	public void startServer() throws Exception {
		setup.startAppiumServer();
	}

	@AfterClass(alwaysRun = true)
	public void stopServer() throws Exception {
		setup.stopAppiumServer();
		// Clears the driver left in Utilities' static field, so later test classes do not see a
		// quit session.
		Utilities.androidDriver = null;
	}

	@SuppressWarnings("unchecked")
	@BeforeMethod
	public void openApp() throws Exception {
		// A new session each time means every test starts with "Margherita Pizza" in the first
		// row.
		driver = DemoAppSetup.capabilities(CoreSetup.demoTestApp);
		utilities = new Utilities(driver);
		dishNames = driver.findElementsById("com.pyraworkz.godelivery:id/dishName");
		addButtons = driver.findElementsById("com.pyraworkz.godelivery:id/addButton");
	}

	@AfterMethod(alwaysRun = true)
	public void closeApp() {
		driver.quit();
	}

	private String firstRow() {
		return dishNames.get(0).getText();
	}

	private boolean added(int row) {
		// An add button reports selected "true" once its dish has been added.
		return addButtons.get(row).getAttribute("selected").equals("true");
	}

	@Test
	public void screenshotOfTheDeviceIsSavedUnderReports() throws Exception {
		Utilities.getScreenshot("deviceScreen");
		// The saved PNG is expected to be 1080 pixels wide.
		assertEquals(ImageIO.read(new File("reports/deviceScreen.png")).getWidth(), 1080);
	}

	@Test
	public void gesturesScrollTheList() {
		assertEquals(firstRow(), "Margherita Pizza");
		// Scrolling up brings "Masala Dosa" to the top; scrolling down then shows "Caesar Salad".
		// swipeFromPoint shows "Paneer Tikka", and swipeSlider leaves the list where it was.
		utilities.scrollUpVertically();
		assertEquals(firstRow(), "Masala Dosa");
		utilities.scrollDownVertically();
		assertEquals(firstRow(), "Caesar Salad");
		utilities.swipeFromPoint();
		assertEquals(firstRow(), "Paneer Tikka");
		utilities.swipeSlider();
		assertEquals(firstRow(), "Paneer Tikka");
		utilities.scrollToText("Mango Lassi");
		// Index 6 is the last of the seven rows on screen, so scrollToText stops as soon as the
		// text is visible.
		assertEquals(dishNames.get(6).getText(), "Mango Lassi");
	}

	@Test
	public void listHelpersFindAndClickByText() {
		// The index counts only the rows on screen: "Caesar Salad" is the third, and "Ramen Bowl"
		// is off screen, so the result is -1.
		assertEquals(utilities.getElementIndexFromList(dishNames, "Caesar Salad"), 2);
		assertEquals(utilities.getElementIndexFromList(dishNames, "Ramen Bowl"), -1);
		assertTrue(utilities.getAndClickElementFromList(dishNames, "Veggie Burger"));
		assertEquals(dishNames.get(1).getAttribute("selected"), "true");
		// The two-list form clicks the add button in the same row as the matched name, here row 3.
		assertTrue(utilities.getAndClickElementFromList(dishNames, addButtons, "Chicken Biryani"));
		assertTrue(added(3));
		assertFalse(utilities.getAndClickElementFromList(dishNames, addButtons, "Ramen Bowl"));
	}

	@Test
	public void scrollHelpersReachRowsBelowTheScreen() {
		// "Masala Dosa" is below the screen, so the helper must scroll first; it then ends up in
		// row 0.
		assertTrue(utilities.scrollAndClickElement(dishNames.get(0), "Masala Dosa"));
		assertEquals(dishNames.get(0).getAttribute("selected"), "true");
		assertTrue(utilities.scrollAndClickElementFromList(dishNames, addButtons, "Lamb Kebab"));
		assertTrue(added(3));
		utilities.scrollToText("Margherita Pizza");
		assertTrue(utilities.scrollAndClickElementFromList(dishNames, "Ramen Bowl"));
		assertEquals(dishNames.get(5).getAttribute("selected"), "true");
		utilities.scrollToText("Margherita Pizza");
		assertTrue(utilities.scrollAndGetDishIndexAndAddDish(dishNames, addButtons, "Mango Lassi"));
		assertTrue(added(6));
		utilities.scrollToText("Margherita Pizza");
		// After scrolling, "Greek Moussaka" is found at on-screen index 4, not its place in the
		// full list.
		assertEquals(utilities.scrollAndGetDishIndex(dishNames, "Greek Moussaka"), 4);
	}

	@Test
	public void scrollHelpersStopAtTheEndOfTheListForAnUnknownDish() {
		// For a dish that is not listed, each helper stops at the end of the list and reports
		// false or -1 instead of scrolling forever.
		assertFalse(utilities.scrollAndClickElementFromList(dishNames, "Pizza Hawaii"));
		assertFalse(utilities.scrollAndClickElementFromList(dishNames, addButtons, "Pizza Hawaii"));
		assertFalse(utilities.scrollAndGetDishIndexAndAddDish(dishNames, addButtons, "Pizza Hawaii"));
		assertEquals(utilities.scrollAndGetDishIndex(dishNames, "Pizza Hawaii"), -1);
	}
}

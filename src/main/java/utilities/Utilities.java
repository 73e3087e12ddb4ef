/*
 * Provides screenshot, gesture and list-search helpers for Appium Android and Selenium web
 * sessions. Both constructors store their driver in a static field, so every instance, and the
 * static getScreenshot, uses the driver of that kind set most recently. The gesture methods
 * compute TouchAction coordinates from the window size. The list methods read each element's text
 * into a list, find the first exact match and click the element at that index. The
 * scroll-and-search methods repeat that lookup, calling scrollUpVertically between attempts, until
 * a match is found or the top item's text stops changing.
 */
package utilities;

import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.testng.Assert;

public class Utilities {

    /**
     * Static and set only by the Android constructor; once set it is never cleared, and
     * getScreenshot prefers it over webDriver.
     */
    static AndroidDriver androidDriver;
    static WebDriver webDriver;

    public Utilities(AndroidDriver thisAndroidDriver) throws IOException {
        androidDriver = thisAndroidDriver;
    }

    public Utilities(WebDriver thisWebDriver) {
        webDriver = thisWebDriver;
    }

    /**
     * Needs one of the drivers to be set; with neither, the cast driver is null and
     * getScreenshotAs throws NullPointerException.
     */
    public static void getScreenshot(String screenshotName) throws NullPointerException, IOException {

        File screenshotFile;

        if (androidDriver != null) {
            screenshotFile = ((TakesScreenshot) androidDriver).getScreenshotAs(OutputType.FILE);
        } else {
            screenshotFile = ((TakesScreenshot) webDriver).getScreenshotAs(OutputType.FILE);
        }

        // The file is written under the working directory in "reports", named screenshotName plus
        // ".png". An existing file with that name is overwritten.
        FileUtils.copyFile(screenshotFile,
                new File(System.getProperty("user.dir") + "/reports/" + screenshotName + ".png"));
    }

    /**
     * The UiAutomator expression scrolls the first scrollable container until a view whose text
     * equals text is in view. The returned element is discarded, so the call matters only for the
     * scrolling it causes.
     */
    public void scrollToText(String text) {
        androidDriver.findElementByAndroidUIAutomator("new UiScrollable(new UiSelector().scrollable(true)).setSwipeDeadZonePercentage(0.1).scrollIntoView(text(\"" + text + "\"))");
    }

    /**
     * Performs a horizontal swipe at half the height, from 90% to 20% of the width. For a
     * 1080x1920 window, y is 960 and x goes from 972 to 216, right to left.
     */
    public void swipeSlider() {
        Dimension dimension = androidDriver.manage().window().getSize();

        System.out.println("Screen dimension of the device is: " + dimension);
        int centerDim = dimension.getHeight() / 2;
        int scrollFrom = (int) (dimension.getWidth() * 0.90);
        int scrollTo = (int) (dimension.getWidth() * 0.20);

        System.out.println("Starting swiping from point: " + scrollFrom + "," + centerDim);
        System.out.println("Ending swiping at point: " + scrollTo + "," + centerDim);

        TouchAction Swipe = new TouchAction(androidDriver)
                .press(PointOption.point(scrollFrom, centerDim))
                .moveTo(PointOption.point(scrollTo, centerDim))
                .release();
        Swipe.perform();
    }

    /**
     * The coordinates are fixed pixels and are not scaled to the window, so the same 712-pixel
     * upward drag lands at different relative places on other screen sizes.
     */
    public void swipeFromPoint(){
        TouchAction SwipeByPoint = new TouchAction(androidDriver)
                .press(PointOption.point(542, 1588))
                .moveTo(PointOption.point(535, 876))
                .release();
        SwipeByPoint.perform();
    }

    /**
     * Requires a non-empty list whose first element is displayed; otherwise get(0) throws or the
     * assertion fails. Returns the index of the first exact, case-sensitive text match, or -1 when
     * there is none. For the texts [Tea, Coffee, Tea] and the search Tea, it returns 0.
     */
    public int getElementIndexFromList(List<MobileElement> elementsList, String textNeedToFind) {
        Assert.assertTrue(elementsList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex = -1;

        for (MobileElement me : elementsList) {
            textListFromElement.add(me.getText());
        }

        if (textListFromElement.contains(textNeedToFind)) {
            elementIndex = textListFromElement.indexOf(textNeedToFind);
        }

        return elementIndex;
    }

    /**
     * Uses the same lookup as getElementIndexFromList, but clicks the matched element and returns
     * true; with no match nothing is clicked and it returns false.
     */
    public Boolean getAndClickElementFromList(List<MobileElement> elementsList, String textNeedToFind) {
        Assert.assertTrue(elementsList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex;
        boolean elementFound = false;

        for (MobileElement me : elementsList) {
            textListFromElement.add(me.getText());
        }

        if (textListFromElement.contains(textNeedToFind)) {
            elementIndex = textListFromElement.indexOf(textNeedToFind);
            System.out.println(elementIndex);
            elementsList.get(elementIndex).click();
            elementFound = true;
        }
        return elementFound;
    }

    /**
     * The index is found in elementsList, but the click goes to elementsList2, so the two lists
     * must line up by position, such as labels and their buttons. If elementsList2 is shorter than
     * the match index, get throws IndexOutOfBoundsException.
     */
    public Boolean getAndClickElementFromList(List<MobileElement> elementsList, List<MobileElement> elementsList2, String textNeedToFind) {
        Assert.assertTrue(elementsList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex;
        boolean elementFound = false;

        for (MobileElement me : elementsList) {
            textListFromElement.add(me.getText());
        }

        if (textListFromElement.contains(textNeedToFind)) {
            elementIndex = textListFromElement.indexOf(textNeedToFind);
            System.out.println(elementIndex);
            elementsList2.get(elementIndex).click();
            elementFound = true;
        }
        return elementFound;
    }

    /**
     * Presses at 40% of the height, holds for one second, then drags down to 80% at the horizontal
     * centre. For a 1080x1920 window, x is 540 and y goes from 768 to 1536.
     */
    public void scrollDownVertically() {
        Dimension dimension = androidDriver.manage().window().getSize();

        System.out.println("Screen dimension of the device is: " + dimension);
        int centerDim = dimension.getWidth() / 2;
        int scrollFrom = (int) (dimension.getHeight() * 0.4);
        int scrollTo = (int) (dimension.getHeight() * 0.8);

        System.out.println("Starting scrollUpVertically from point: " + centerDim + "," + scrollFrom);
        System.out.println("Ending scrollUpVertically at point: " + centerDim + "," + scrollTo);

        TouchAction Swipe = new TouchAction(androidDriver)
                .press(PointOption.point(centerDim, scrollFrom))
                .waitAction(WaitOptions.waitOptions(Duration.ofMillis(1000)))
                .moveTo(PointOption.point(centerDim, scrollTo))
                .release();
        Swipe.perform();
    }

    /**
     * Drags up from 83% to 10% of the height at the horizontal centre after a one-second hold. For
     * a 1080x1920 window, y goes from 1593 (1593.6, truncated by the int cast) to 192. Every
     * scroll-and-search method below calls this between attempts.
     */
    public void scrollUpVertically() {
        Dimension dimension = androidDriver.manage().window().getSize();

        System.out.println("Screen dimension of the device is: " + dimension);
        int centerDim = dimension.getWidth() / 2;
        int scrollFrom = (int) (dimension.getHeight() * 0.83);
        int scrollTo = (int) (dimension.getHeight() * 0.10);

        System.out.println("Starting scrollUpVertically from point: " + centerDim + "," + scrollFrom);
        System.out.println("Ending scrollUpVertically at point: " + centerDim + "," + scrollTo);

        TouchAction Swipe = new TouchAction(androidDriver)
                .press(PointOption.point(centerDim, scrollFrom))
                .waitAction(WaitOptions.waitOptions(Duration.ofMillis(1000)))
                .moveTo(PointOption.point(centerDim, scrollTo))
                .release();
        Swipe.perform();
    }

    /**
     * Unlike the list methods, this match is a substring test, so a search for Tea also clicks an
     * element reading Green Tea. The same element's text is read again after each scroll.
     */
    public Boolean scrollAndClickElement(MobileElement element, String textNeedToFind) {
        Assert.assertTrue(element.isDisplayed());
        boolean elementFound = false;

        // i stays at 0, so scrolling goes on until the text is found
        for (int i = 0; i < 2; i++) {
            i--;
            if (element.getText().contains(textNeedToFind)) {
                element.click();
                System.out.println(textNeedToFind + " found..");
                elementFound = true;
                break;
            }
            scrollUpVertically();
        }
        return elementFound;
    }

    /**
     * After each scroll, the top item's text is compared with its text before the scroll. The
     * first time it is unchanged counts as trial 1 and scrolling goes on; the second time ends the
     * search with false. An empty top text never counts as unchanged. The clicked index is a
     * position in the list as read after the latest scroll.
     */
    public Boolean scrollAndClickElementFromList(List<MobileElement> elementsList, String textNeedToFind) {
        Assert.assertTrue(elementsList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex;
        int trial = 1;
        boolean elementFound = false;
        String currentText = "", previousText = "";

        for (int i = 0; i < 2;) {
            // previousText holds the top text from before the last scroll and currentText the one
            // read after it, so equality means the scroll moved nothing.
            if (!currentText.equals("") && !previousText.equals("") && currentText.equals(previousText)) {
                if (trial > 1) {
                    System.err.println(textNeedToFind + " is not found in trial " + trial + ", stopped scrolling, please try with different one");
                    elementFound = false;
                    break;
                }
                System.err.println(textNeedToFind + " is not found in trial " + trial);
                trial++;
            }
            // Together with the i++ at the end of the else branch, this keeps i below 2, so the
            // loop ends only through one of the breaks.
            i--;
            for (MobileElement me : elementsList) {
                textListFromElement.add(me.getText());
            }

            currentText = textListFromElement.get(0);
            previousText = currentText;

            if (textListFromElement.contains(textNeedToFind)) {
                elementIndex = textListFromElement.indexOf(textNeedToFind);
                elementsList.get(elementIndex).click();
                System.out.println(textNeedToFind + " is found");
                elementFound = true;
                break;
            } else {
                scrollUpVertically();
                currentText = elementsList.get(0).getText();
                // Clearing is required because the texts are gathered again at the top of the next
                // pass; without it, indexOf would keep finding positions from the earlier screen.
                textListFromElement.clear();
                i++;
            }
        }
        return elementFound;
    }

    /**
     * Runs the same search as the one-list version, but a match clicks the element at the same
     * index in elementsList2.
     */
    public Boolean scrollAndClickElementFromList(List<MobileElement> elementsList,List<MobileElement> elementsList2, String textNeedToFind) {
        Assert.assertTrue(elementsList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex;
        int trial = 1;
        boolean elementFound = false;
        String currentText = "", previousText = "";

        for (int i = 0; i < 2;) {
            if (!currentText.equals("") && !previousText.equals("") && currentText.equals(previousText)) {
                if (trial > 1) {
                    System.err.println(textNeedToFind + " is not found in trial " + trial + ", stopped scrolling, please try with different one");
                    elementFound = false;
                    break;
                }
                System.err.println(textNeedToFind + " is not found in trial " + trial);
                trial++;
            }
            i--;
            for (MobileElement me : elementsList) {
                textListFromElement.add(me.getText());
            }

            currentText = textListFromElement.get(0);
            previousText = currentText;

            if (textListFromElement.contains(textNeedToFind)) {
                elementIndex = textListFromElement.indexOf(textNeedToFind);
                elementsList2.get(elementIndex).click();
                System.out.println(textNeedToFind + " is found");
                elementFound = true;
                break;
            } else {
                scrollUpVertically();
                currentText = elementsList.get(0).getText();
                textListFromElement.clear();
                i++;
            }
        }
        return elementFound;
    }

    /**
     * Runs the same scrolling search, keyed on dishNamesList; on a match it clicks the entry at
     * that index in addButtonList and returns true.
     */
    public Boolean scrollAndGetDishIndexAndAddDish(List<MobileElement> dishNamesList, List<MobileElement> addButtonList,  String dishNeedToFind) {
        Assert.assertTrue(dishNamesList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex = 0;
        int trial = 1;
        boolean elementFound = false;
        String currentText = "", previousText = "";

        for (int i = 0; i < 2;) {
            if (!currentText.equals("") && !previousText.equals("") && currentText.equals(previousText)) {
                if (trial > 1) {
                    System.err.println(dishNeedToFind + " is not found in trial " + trial + ", stopped scrolling, please try with different one");
                    elementFound = false;
                    break;
                }
                System.err.println(dishNeedToFind + " is not found in trial " + trial);
                trial++;
            }
            i--;
            for (MobileElement me : dishNamesList) {
                textListFromElement.add(me.getText());
            }

            currentText = textListFromElement.get(0);
            previousText = currentText;

            if (textListFromElement.contains(dishNeedToFind)) {
                elementIndex = textListFromElement.indexOf(dishNeedToFind);
                addButtonList.get(elementIndex).click();
                System.out.println("Dish " + dishNeedToFind + " is found..");
                elementFound = true;
                break;
            } else {
                scrollUpVertically();
                currentText = dishNamesList.get(0).getText();
                textListFromElement.clear();
                i++;
            }
        }
        return elementFound;
    }

    /**
     * The i-- in the body cancels the header's i++, so the loop ends only by break or by return.
     * When no match is found, the method returns elementIndex still set to -1.
     */
    public int scrollAndGetDishIndex(List<MobileElement> dishNamesList,  String dishNeedToFind) {
        Assert.assertTrue(dishNamesList.get(0).isDisplayed());
        List<String> textListFromElement = new ArrayList<>();
        int elementIndex = -1;
        int trial = 1;
        String currentText = "", previousText = "";

        for (int i = 0; i < 2; i++) {
            if (!currentText.equals("") && !previousText.equals("") && currentText.equals(previousText)) {
                if (trial > 1) {
                    System.err.println(dishNeedToFind + " is not found in trial " + trial + ", stopped scrolling, please try with different one");
                    return elementIndex;
                }
                System.err.println(dishNeedToFind + " is not found in trial " + trial);
                trial++;
            }
            i--;
            for (MobileElement me : dishNamesList) {
                textListFromElement.add(me.getText());
            }

            currentText = textListFromElement.get(0);
            previousText = currentText;

            // Unlike the other search methods, nothing is clicked here; the caller gets the index
            // within the list as currently on screen, which holds only until the next scroll.
            if (textListFromElement.contains(dishNeedToFind)) {
                elementIndex = textListFromElement.indexOf(dishNeedToFind);
                System.out.println("Dish " + dishNeedToFind + " is found..");
                break;
            } else {
                // On the next pass, a trial is counted only if the top text after this scroll
                // equals the one before it.
                scrollUpVertically();
                currentText = dishNamesList.get(0).getText();
                textListFromElement.clear();
            }
        }
        return elementIndex;
    }
}

/*
 * Starts a browser session for web tests and ends it afterwards. capabilities reads
 * globalWeb.properties and maps the os.name system property to windows, mac or linux. It then
 * picks driver executable paths for that OS and the JVM bit width, sets the matching webdriver.*
 * system property, creates the driver named by browserName, applies timeouts and opens the given
 * URL. The driver, wait, properties and a Utilities wrapper go into static fields, so every caller
 * shares one session. isSessionClosed depends on driver having been set by capabilities; it quits
 * the browser and then opens the test report.
 */
package setup;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.edge.EdgeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.ie.InternetExplorerDriver;
import org.openqa.selenium.safari.SafariDriver;
import org.openqa.selenium.support.ui.WebDriverWait;

import utilities.Utilities;

public class WebSetup {
    /**
     * Shared session, assigned by each call to capabilities; a later call replaces the reference,
     * and isSessionClosed quits only the one held here.
     */
    public static WebDriver driver;
    /**
     * Explicit wait with a 30-second limit, built on driver in capabilities; it stays null until
     * capabilities has run.
     */
    public static WebDriverWait wait;
    /**
     * Chooses how isSessionClosed opens the report: true runs openReport.bat, and false, the
     * default, opens reports/report.html with the desktop's default handler.
     */
    public static Boolean openReportViaBatFile = false;
    public static File srcDir;
    public static File webPanelPropertiesDir;
    public static File webDriverDir;
    public static FileInputStream webGlobalProperties;
    /**
     * Settings read from globalWeb.properties; capabilities uses only the browserName and
     * pageLoadTimeout keys.
     */
    public static Properties webProp;
    public static Utilities utilities;


    /**
     * Returns the started driver. It fails with IOException when globalWeb.properties is absent,
     * with NumberFormatException when pageLoadTimeout is missing or not an integer, and with
     * NullPointerException when browserName is missing, since a switch on a null String throws.
     */
    public static WebDriver capabilities(String url) throws IOException  {
        String os = System.getProperty("os.name").toLowerCase();
        // On common JVMs this is "32" or "64"; every check below compares with "32" only, so any
        // other value takes the 64-bit paths.
        String bitType = System.getProperty("sun.arch.data.model");

        // The order of tests matters because "win" is checked first. For example "Windows 10"
        // becomes windows and "Mac OS X" becomes mac; a name matching none of the tests keeps its
        // lowercased value and reaches the default case of the switch below.
        if (os.contains("win")) {
            os = "windows";
        } else if (os.contains("mac")) {
            os = "mac";
        } else if (os.contains("linux") || os.contains("unix") || os.contains("debian") ||
                os.contains("kali") || os.contains("nix") || os.contains("nux") || os.contains("aix")) {
            os = "linux";
        }

        srcDir = new File("src");
        webDriverDir = new File("drivers");

        // webDriverDir prints as "drivers", so this yields a relative path such as
        // drivers//windows//chrome//chromedriver.exe, resolved against the working directory.
        String windowsChromeDriver32 = webDriverDir + "//windows//chrome//chromedriver.exe";
        String windowsChromeDriver64 = webDriverDir + "//windows//chrome//chromedriver.exe";
        String windowsEdgeDriver32 = webDriverDir + "//windows//edge//msedgedriver32.exe";
        String windowsEdgeDriver64 = webDriverDir + "//windows//edge//msedgedriver64.exe";
        String windowsFirefoxDriver32 = webDriverDir + "//windows//firefox//geckodriver32.exe";
        String windowsFirefoxDriver64 = webDriverDir + "//windows//firefox//geckodriver64.exe";
        String windowsIEDriver32 = webDriverDir + "//windows//ie//IEDriverServer_Win32_3.150.1.exe";
        String windowsIEDriver64 = webDriverDir + "//windows//ie//IEDriverServer_x64_3.150.1.exe";
        String linuxChromeDriver32 = webDriverDir + "//linux//chrome//chromedriver";
        String linuxChromeDriver64 = webDriverDir + "//linux//chrome//chromedriver";
        String macChromeDriver = webDriverDir + "//mac//chrome//chromedriver";
        String macFirefoxDriver = webDriverDir + "//mac//firefox//geckodriver";
        String linuxFirefoxDriver32 = webDriverDir + "//linux//firefox//geckodriver32";
        String linuxFirefoxDriver64 = webDriverDir + "//linux//firefox//geckodriver64";

        // Each path starts null, and the OS switch fills only some of them. System.setProperty
        // throws NullPointerException for a null value, and the asserts below run only when the
        // JVM has assertions enabled, so msedge on mac, for example, ends in an AssertionError or
        // a NullPointerException.
        String chromedriver32 = null, chromedriver64 = null, msedgedriver32 = null, msedgedriver64 = null, geckodriver32 = null, geckodriver64 = null, iedriver32 = null, iedriver64 = null;

        // These paths are resolved from the working directory, so the
        // properties file is found only when the process runs from the project root.
        webPanelPropertiesDir = new File(srcDir + "/main/java/properties/webPanelProperties");
        webGlobalProperties = new FileInputStream(webPanelPropertiesDir.toString() + "/globalWeb.properties");
        webProp = new Properties();
        webProp.load(webGlobalProperties);
        webGlobalProperties.close();

        switch (os) {
            case "windows":
                System.out.println("OS version deducted: " + os.toUpperCase() + " " + bitType + "bit");
                chromedriver32 = windowsChromeDriver32;
                chromedriver64 = windowsChromeDriver64;
                msedgedriver32 = windowsEdgeDriver32;
                msedgedriver64 = windowsEdgeDriver64;
                geckodriver32 = windowsFirefoxDriver32;
                geckodriver64 = windowsFirefoxDriver64;
                iedriver32 = windowsIEDriver32;
                iedriver64 = windowsIEDriver64;
                break;
            // Mac has one Chrome and one Firefox path and fills only the 64-bit slots, so on a
            // 32-bit JVM even chrome gets a null path.
            case "mac":
                System.out.println("OS version deducted: " + os.toUpperCase() + " " + bitType + "bit");
                chromedriver64 = macChromeDriver;
                geckodriver64 = macFirefoxDriver;
                break;
            case "linux":
                System.out.println("OS version deducted: " + os.toUpperCase() + " " + bitType + "bit");
                if (bitType.equals("32")) {
                    geckodriver32 = linuxFirefoxDriver32;
                    chromedriver32 = linuxChromeDriver32;
                } else {
                    chromedriver64 = linuxChromeDriver64;
                    geckodriver64 = linuxFirefoxDriver64;
                }
                break;
            // Reached for any OS name not mapped above; it sets only the 64-bit Chrome, Edge and
            // IE paths, plus both Firefox paths.
            default:
                System.out.println("OS version not deducted, setting WINDOWS as default OS version");
                chromedriver64 = windowsChromeDriver64;
                msedgedriver64 = windowsEdgeDriver64;
                geckodriver32 = windowsFirefoxDriver32;
                geckodriver64 = windowsFirefoxDriver64;
                iedriver64 = windowsIEDriver64;
                break;
        }

        String browser = webProp.getProperty("browserName");
        int pageLoadTimeout = Integer.parseInt(webProp.getProperty("pageLoadTimeout"));
        String chromeDriverKey = "webdriver.chrome.driver";
        String geckoDriverKey = "webdriver.gecko.driver";
        String edgeDriverKey = "webdriver.edge.driver";
        String ieDriverKey = "webdriver.ie.driver";

        // The accepted values are chrome, firefox, safari and msedge; any other browserName,
        // including a misspelling, launches Internet Explorer.
        switch (browser) {
            case "chrome":
                if (bitType.equals("32")) {
                    assert chromedriver32 != null;
                    System.setProperty(chromeDriverKey, chromedriver32);
                } else {
                    System.setProperty(chromeDriverKey, chromedriver64);
                }
                driver = new ChromeDriver();
                break;
            case "firefox":
                if (bitType.equals("32")) {
                    // The driver file has to be executable before FirefoxDriver launches it, so the
                    // bit is set here before the next lines run.
                    if (os.contains("linux")) {
                        new File(linuxFirefoxDriver32).setExecutable(true, false);
                    }
                    System.setProperty(geckoDriverKey, geckodriver32);
                } else {
                    if (os.contains("linux")) {
                        new File(linuxFirefoxDriver64).setExecutable(true, false);
                    }
                    assert geckodriver64 != null;
                    System.setProperty(geckoDriverKey, geckodriver64);
                }
                driver = new FirefoxDriver();
                break;
            case "safari":
                driver = new SafariDriver();
                break;
            case "msedge":
                if (bitType.equals("32")) {
                    assert msedgedriver32 != null;
                    System.setProperty(edgeDriverKey, msedgedriver32);
                } else {
                    assert msedgedriver64 != null;
                    System.setProperty(edgeDriverKey, msedgedriver64);
                }
                driver = new EdgeDriver();
                break;
            default:
                if (bitType.equals("32")) {
                    assert iedriver32 != null;
                    System.setProperty(ieDriverKey, iedriver32);
                } else {
                    assert iedriver64 != null;
                    System.setProperty(ieDriverKey, iedriver64);
                }
                driver = new InternetExplorerDriver();
                break;
        }

        System.out.println("Starting " + browser.toUpperCase() + " Browser in: " + os.toUpperCase());
        // The timeouts are set before get, so the page-load limit already applies to the first
        // navigation.
        driver.manage().window().maximize();
        driver.manage().timeouts().pageLoadTimeout(pageLoadTimeout, TimeUnit.SECONDS);
        driver.manage().timeouts().implicitlyWait(30, TimeUnit.SECONDS);
        wait = new WebDriverWait(driver, 30);
        System.out.println("Session started, initiating browser please wait..");
        // A failed or timed-out first load is only logged; the driver is still returned and
        // utilities is still built, so callers carry on with whatever page the browser shows.
        try {
            driver.get(url);
        } catch (Exception e) {
            System.out.println("Page not loaded within " + pageLoadTimeout + " seconds please close the browser and try another browser or contact the developer");
        }

        // Constructing Utilities with the web driver stores it in that class's static field, which
        // getScreenshot uses when no Android driver has been set.
        utilities = new Utilities(driver);
        return driver;
    }

    /**
     * Must follow capabilities, because it calls quit on the static driver; with driver still
     * null, quit throws NullPointerException.
     */
    public void isSessionClosed() throws IOException {
        System.out.println("Session will be closed in few minutes");
        driver.quit();
        System.out.println("Session complete opening Test Reports...");
        if (openReportViaBatFile) {
            // exec starts the batch file and returns without waiting for it; the path is built
            // from user.dir, the working directory.
            Runtime.getRuntime().exec(System.getProperty("user.dir") + "/src/main/java/resources/openReport.bat");
        } else {
            // Desktop.open hands the file to the system's default handler and throws if the file
            // is missing; getDesktop throws where no desktop is available, as in a headless run.
            File htmlReportFile = new File(System.getProperty("user.dir") + "/reports/report.html");
            Desktop.getDesktop().open(htmlReportFile);
        }
    }
}

/*
 * Prepares an Android test session: it starts and stops an Appium server, builds an AndroidDriver
 * for the demo app and opens the HTML report. startAppiumServer loads appiumServer.properties and
 * either starts a dedicated server on demoAppPortNumber or defers to AppiumServerSetup for the
 * shared server, resetting a flag left true first. stopAppiumServer picks the matching shutdown
 * and relies on objects that startAppiumServer created. capabilities reads three properties files,
 * chooses an emulator or a real device and connects on the matching port, retrying once with the
 * other UiAutomator version. It keeps the driver, OS version and install state in static fields.
 */
package setup;

import io.appium.java_client.android.AndroidDriver;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.openqa.selenium.remote.DesiredCapabilities;

import services.LaunchEmulator;
import services.Services;

import utilities.Tools;
import utilities.Utilities;

public class DemoAppSetup {

	/**
	 * Static, so every instance and the static capabilities method share and overwrite these on
	 * each call.
	 */
	public static FileInputStream demoGlobalProperties,demoDeviceProperties,appiumServerProperties;
	public static OutputStream writeFile = null;
	public static Properties demoProp, demoDeviceProp, appiumProps;
	public static File apkDir, app, appiumServerPropertiesFile;
	
	/**
	 * Created only in startAppiumServer; stopAppiumServer stops the server through these same
	 * instances.
	 */
	private AppiumServerSetup appiumServerSetup; 
	private Services services;
	
	/**
	 * Mutable and static: a retry or an old-device switch in capabilities changes the value used
	 * by later calls.
	 */
	public static String automationName = "UiAutomator2";
	/**
	 * Each capabilities call replaces this with the newest session.
	 */
	public static AndroidDriver driver;
	public static Double detectedOSVersion;
	public static Boolean isInstalled;
	
	public void startAppiumServer() throws IOException, InterruptedException  {
		
		 appiumServerSetup = new AppiumServerSetup();
		 services = new Services();
		 				 
		 appiumServerProperties=new FileInputStream(System.getProperty("user.dir")+"/src/main/java/properties/appiumServer.properties");
		 appiumServerPropertiesFile = new File(System.getProperty("user.dir")+"/src/main/java/properties/appiumServer.properties");
		 appiumProps=new Properties();
		 appiumProps.load(appiumServerProperties);
		 appiumServerProperties.close();
		 
		 // A false setting gives a dedicated server on demoAppPortNumber, so that port must be
		 // set.
		 if (appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("false")) {
										 
			services.setAppiumServerPort(appiumProps.getProperty("demoAppPortNumber"));
			services.startServer();

		 }else if( appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("true") && appiumProps.getProperty("serverInstanceCreated").equalsIgnoreCase("true")){
			 
			 // In shared mode a flag that is already true is treated as left over; it is saved as
			 // false so that startAppiumServerInstance starts a server instead of assuming one
			 // runs.
			 Tools.logPrint("ServerInstance status: " + appiumProps.getProperty("serverInstanceCreated") + ", resetting the server status", Tools.blue);
				
			 appiumProps.setProperty("serverInstanceCreated", "false");
			 writeFile = new FileOutputStream(appiumServerPropertiesFile);
			 appiumProps.store(writeFile, "ServerInstanceCreated");
			 writeFile.close();
			 
			 Tools.logPrint("ServerInstance status: " + appiumProps.getProperty("serverInstanceCreated"), Tools.blue);
			 Tools.logPrint("Initializing appium server...", Tools.blue);
				
			 appiumServerSetup.startAppiumServerInstance();
			 
		 }else{
			 
			 // Shared mode with the flag false or empty. Any runAppiumServerInCommonPort value
			 // other than true or false also lands here, and startAppiumServerInstance only logs
			 // it.
			 appiumServerSetup.startAppiumServerInstance();

		 }
	}
	
	// Closing Appium Server
	public void stopAppiumServer() throws IOException {

		// Shared mode goes through closeAppiumServerInstance, which stops only while the saved
		// flag is true; otherwise the dedicated server is stopped directly.
		if(appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("true")) {
		
			appiumServerSetup.closeAppiumServerInstance();
		}else {
			
			services.stopServer();
		}
	}
		
	// Declaring whether to open the report via bat file
	public static Boolean openReportViaBatFile = false;
	
	// Declaring appium Port Number 
	public static int appiumPortNumber;
	
	// Setting Default port 4723
	public static Boolean setDefaultPort4723 = false;
	
	// Declaring capabilities
	public static AndroidDriver capabilities(String appName) throws IOException, InterruptedException {
		
		// Loading .properties files
		demoGlobalProperties=new FileInputStream(System.getProperty("user.dir")+"/src/main/java/properties/demoAppProperties/globalDemoApp.properties");
		demoDeviceProperties=new FileInputStream(System.getProperty("user.dir")+"/src/main/java/properties/demoAppProperties/demoTestDeviceConfig.properties");
		appiumServerProperties=new FileInputStream(System.getProperty("user.dir")+"/src/main/java/properties/appiumServer.properties");
		
		demoProp=new Properties();
		demoProp.load(demoGlobalProperties);
		demoGlobalProperties.close();
		
		demoDeviceProp=new Properties();
		demoDeviceProp.load(demoDeviceProperties);
		demoDeviceProperties.close();
		
		appiumProps=new Properties();
		appiumProps.load(appiumServerProperties);
		appiumServerProperties.close();
		appiumServerPropertiesFile = new File(System.getProperty("user.dir")+"/src/main/java/properties/appiumServer.properties");
		
		// Checking whether the port number is common for all the test executions, if so updating the port number from properties
		if(appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("false")) {
			
			// The port follows the same choice as startAppiumServer: demoAppPortNumber for a
			// dedicated server, appiumServerPortNumber for the shared one. A missing or
			// non-numeric value throws NumberFormatException.
			appiumPortNumber = Integer.parseInt(appiumProps.getProperty("demoAppPortNumber"));
			
		}else {
			
			appiumPortNumber = Integer.parseInt(appiumProps.getProperty("appiumServerPortNumber"));
		}
		
		// Launching application
		apkDir = new File("apk");
		// Resolved against the working directory, for example apk/Demo.apk; it is used only on the
		// install path below.
		app = new File(apkDir, appName);
	    
		String appPackage = CoreSetup.demoAppPackageName;
		String appActivity = CoreSetup.demoAppLaunchActivity;
		String appWaitActivity = CoreSetup.demoAppWaitActivity;
		
		Tools.logPrint("Selected appPackage is: " + appPackage, Tools.blue);
		Tools.logPrint("Selected appLaunchActivity is: " + appActivity, Tools.blue);
		Tools.logPrint("Selected appWaitActivity is: " + appWaitActivity, Tools.blue);
		 
		DesiredCapabilities capabilities = new DesiredCapabilities();
		
		// Setting the device details
		String virtualDevice = demoDeviceProp.getProperty("runOnEmulator");
		String realDevice= demoDeviceProp.getProperty("deviceName");
		String realDeviceIdName= demoDeviceProp.getProperty("realDeviceIdName");
		String virtualDeviceIdName= demoDeviceProp.getProperty("emulatorDeviceIdName");
		
		String device;
		
		// The emulator is chosen when runOnEmulator contains true or when deviceName is absent.
		if (virtualDevice.contains("true") || realDevice ==null) {
			
			device = demoDeviceProp.getProperty("emulatorName");
			
			// If common port number is true, then updating the deviceUDID
			if(appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("true")) {

				if(demoDeviceProp.getProperty("emulatorDeviceIdName")!=null) {
					
					// The UDID is looked up indirectly: emulatorDeviceIdName names another key in
					// the same file. For example emulatorDeviceIdName=emu1 and emu1=emulator-5554
					// set udid to emulator-5554. This happens only in shared-server mode.
					String deviceUDID = demoDeviceProp.getProperty(virtualDeviceIdName);
					capabilities.setCapability("udid", deviceUDID);
				}
			}
						
			Tools.logPrint("Selected device is Emulator.. Initializing test in " + device, Tools.blue);
			// Launching Android Emulator
			LaunchEmulator.startEmulator();

		}else {
			
			device = demoDeviceProp.getProperty("deviceName");
			
			// If common port number is true, then updating the deviceUDID
			if(appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("true")) {

				if(demoDeviceProp.getProperty("realDeviceIdName")!=null) {
					
					// Same indirection for real devices, through the key named by
					// realDeviceIdName.
					String deviceUDID = demoDeviceProp.getProperty(realDeviceIdName);
					capabilities.setCapability("udid", deviceUDID);
				}
			}
			
			Tools.logPrint("Selected device is Real Device:.. Initializing test in " + device, Tools.blue);

		}
		
		capabilities.setCapability("deviceName",device);
		
		capabilities.setCapability("automationName", automationName);
		
		// Appium ends the session after 300 seconds without a command.
		capabilities.setCapability("newCommandTimeout", 300);
		
		String launchInstalledApplication = demoDeviceProp.getProperty("launchInstalledApplication");
		
		// If true, the app already on the device is launched by package and activity; otherwise
		// the APK is installed and Appium waits for a matching activity.
		if (launchInstalledApplication.contains("true")) {
			Tools.logPrint("Opening installed application..", Tools.blue);
			
			capabilities.setCapability("appPackage", appPackage);
			capabilities.setCapability("appActivity", appActivity);
			
			// Flag to enable/disable application re-install after tests
			if(demoDeviceProp.getProperty("noReset").equalsIgnoreCase("true")) {
				// Set only when noReset is true, passing the raw property string.
				capabilities.setCapability("noReset", demoDeviceProp.get("noReset"));
			}
			
		}else {
			Tools.logPrint("Installing application..", Tools.blue);
			capabilities.setCapability("app", app.getAbsolutePath());
			capabilities.setCapability("appWaitActivity", appWaitActivity);
		}
		
		if(setDefaultPort4723 == true) {
			// Forces port 4723 whatever the properties say and skips the retry below.
			driver = new AndroidDriver(new URL("http://0.0.0.0:4723/wd/hub"), capabilities);
		}
		else {
		
			try {
				driver = new AndroidDriver(new URL("http://0.0.0.0:"+appiumPortNumber+"/wd/hub"), capabilities);
				
			} catch (Exception e) {
				Tools.logPrint(e.toString(), Tools.red);
				// Only an unknown server-side error is retried; any other failure ends the call.
				if(!e.toString().contains("unknown server-side error"))
					throw e;
				
				try {
					// Retrying with the other UiAutomator version
					if(e.toString().contains("unknown server-side error")) {
						
						// Flips the value: UiAutomator2 becomes UiAutomator1 and the other way
						// round; being static, the flipped value persists.
						if(automationName.equals("UiAutomator1"))
							automationName = "UiAutomator2";
						else 
							automationName = "UiAutomator1";
						
						capabilities.setCapability("automationName",automationName);
						driver = new AndroidDriver(new URL("http://0.0.0.0:"+appiumPortNumber+"/wd/hub"), capabilities);
					}
				} catch (Exception e1) {
					// A second failure is rethrown, so there is at most one retry.
					Tools.logPrint(e1.toString(), Tools.red);
					throw e1;
				}
			}
		}
		
		Thread.sleep(2000);
		
       // Using UiAutomator1 for devices with Android 5.0 and below
		String platformVersion = "0", osVersionString = "0";
		
	try {
		// If the capability can't be read, platformVersion stays "0".
		platformVersion = driver.getCapabilities().getCapability("platformVersion").toString();
	} catch (Exception e) {
		Tools.logPrint(e.toString(), Tools.red);
	}
	
		Tools.logPrint("Device OS version: " +  platformVersion, Tools.blue);
		
	  try {
		  
		  // Keeps at most three characters: "5.1.1" gives "5.1", "11.0.1" gives "11." (which
		  // parses as 11.0), and "9" or "10" stay unchanged.
		  if(platformVersion.length() > 2)
	         	osVersionString = driver.getCapabilities().getCapability("platformVersion").toString().substring(0, 3);
		  else 
			  osVersionString = platformVersion;
		  
	} catch (Exception e) {
		Tools.logPrint(e.toString(), Tools.red);
	}

		// A version that can't be read parses as 0.0 and so counts as 5.0 or below; a non-numeric
		// string throws NumberFormatException.
		detectedOSVersion = Double.parseDouble(osVersionString);
	
      if(detectedOSVersion <= 5.0 ) {
      	
    	  // The switch is stored in the static automationName, which later capabilities calls use
    	  // for their first attempt.
    	  automationName = "UiAutomator1";
    	  capabilities.setCapability("automationName",automationName);
      }
		
		// Element lookups on this driver wait up to 10 seconds before failing.
		driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
		
		// Checks the configured package, whichever launch path was taken.
		isInstalled = driver.isAppInstalled(appPackage);
		
		Thread.sleep(3000);
		
		new Utilities(driver);
		return driver;
	}
	
	 public void openReport() throws IOException {
		 	
		 	Tools.logPrint("App Testing complete opening Test Reports...", Tools.blue);
		 	
		 	// Both paths open the report at reports/report.html under the working directory.
		 	// Desktop.open needs a desktop environment and throws when headless.
		 	if(openReportViaBatFile) {
		 		Runtime.getRuntime().exec(System.getProperty("user.dir")+"/src/main/java/resources/openReport.bat");
		 	}else {
		 		File htmlReportFile = new File(System.getProperty("user.dir")+"/reports/report.html");
				Desktop.getDesktop().open(htmlReportFile);
		 	}
	 }
	
}

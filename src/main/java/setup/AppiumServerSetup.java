/*
 * Starts and stops one Appium server shared between runs, tracked by a serverInstanceCreated flag
 * kept in appiumServer.properties. startAppiumServerInstance loads that file into the static
 * appiumProps and starts a server through its own Services instance when the common-port setting
 * is true. When the flag is false or empty, it then saves the flag as true.
 * closeAppiumServerInstance reads the same appiumProps and stops the server through that same
 * Services instance, then saves the flag as false, so it needs an earlier start call to have
 * loaded the properties.
 */
package setup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import services.Services;

import utilities.Tools;

public class AppiumServerSetup {
	
	public static FileInputStream appiumServerProperties;
	public static OutputStream writeFile = null;
	public static Properties appiumProps;
	public static File appiumServerPropertiesFile;
	
	Services services = new Services();
	
	// Starting Appium Server
	public void startAppiumServerInstance () throws IOException, InterruptedException  {

		// Relative to the working directory; the stream is closed once loaded.
		appiumServerProperties=new FileInputStream(System.getProperty("user.dir")+"/src/main/java/properties/appiumServer.properties");
		appiumServerPropertiesFile = new File(System.getProperty("user.dir")+"/src/main/java/properties/appiumServer.properties");
		appiumProps=new Properties();
		appiumProps.load(appiumServerProperties);
		appiumServerProperties.close();
		
		if(appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("true")) {
			
			// An empty flag counts as not created, the same as false.
			if(appiumProps.getProperty("serverInstanceCreated").equalsIgnoreCase("false") || appiumProps.getProperty("serverInstanceCreated").isEmpty()) {

					
			services.setAppiumServerPort(appiumProps.getProperty("appiumServerPortNumber"));
			services.startServer();
			
			appiumProps.setProperty("serverInstanceCreated","true");
			// Properties.store rewrites the whole file from appiumProps, with the given comment as
			// its header, so comments or layout in the file are not kept.
			writeFile = new FileOutputStream(appiumServerPropertiesFile);
			appiumProps.store(writeFile, "ServerInstanceCreated");
			writeFile.close();
			
			Tools.logPrint("Common Server Instance running: " + appiumProps.getProperty("serverInstanceCreated"), Tools.blue);

		}else if(Services.appiumService == null){
				
			// The flag says created but this JVM holds no service in the static
			// Services.appiumService, so a server is started again and the flag is left unchanged.
			services.setAppiumServerPort(appiumProps.getProperty("appiumServerPortNumber"));
			services.startServer();

		}else{
			Tools.logPrint("Error in StartAppiumServerInstance! Common Server Instance running: " + appiumProps.getProperty("serverInstanceCreated"), Tools.blue);

		}
	}else {
			Tools.logPrint("Something went wrong", Tools.blue);

		}
	}

	// Closing Appium Server
	public void closeAppiumServerInstance() throws IOException {

		if(appiumProps.getProperty("runAppiumServerInCommonPort").equalsIgnoreCase("true")) {
			
			// Stopping happens only while the saved flag is true; a second close on a false flag
			// just logs.
			if(appiumProps.getProperty("serverInstanceCreated").equalsIgnoreCase("true")) {
				
				services.stopServer();
				
				appiumProps.setProperty("serverInstanceCreated","false");
				writeFile = new FileOutputStream(appiumServerPropertiesFile);
				appiumProps.store(writeFile, "ServerInstanceCreated");
				writeFile.close();
				
				Tools.logPrint("Common Server Instance running: " + appiumProps.getProperty("serverInstanceCreated"), Tools.blue);
			}else {
				Tools.logPrint("Error in closeAppiumServerInstance! Common Server Instance running: " + appiumProps.getProperty("serverInstanceCreated"), Tools.blue);
			}
		}else {
			Tools.logPrint("Something went wrong", Tools.blue);
		}
	}

}

package services;

import io.appium.java_client.service.local.AppiumDriverLocalService;
import io.appium.java_client.service.local.AppiumServiceBuilder;

import java.io.IOException;
import java.net.ServerSocket;

import utilities.Tools;

/**
 * Starts and stops one local Appium server on a configurable port; port 0 means the library's
 * default service.
 */
public class Services {

	public int appiumPortNumber;
	/**
	 * Static, so every Services instance shares the last started service; AppiumServerSetup checks
	 * it against null.
	 */
	public static AppiumDriverLocalService appiumService;
	boolean serverIsRunning;
		
	public void setAppiumServerPort (String portNumber) {

    	 // Throws NumberFormatException when the property is missing or not numeric.
    	 this.appiumPortNumber = Integer.parseInt(portNumber);
     }
	
    public void startServer() throws IOException {
    	
   	 // Checking the port number for availability.
    	serverIsRunning = checkIfServerIsRunnning(appiumPortNumber);
    	
	// Kill all the node(Appium) processes in the system; taskkill exists only on Windows
	if (System.getProperty("os.name").toLowerCase().contains("win")) {
		Runtime.getRuntime().exec("taskkill /F /IM node.exe");
	}
	
	// Starting Appium Server
	if (!serverIsRunning) {
			
		Tools.logPrint("Starting Appium Server in port: " + appiumPortNumber, Tools.blue);

		try {
				
			// Port 0 (the int default when no port is set) selects buildDefaultService instead of
			// an explicit port; its port is then kept so the probes and stopServer check it.
			if(appiumPortNumber == 0) {
				appiumService = AppiumDriverLocalService.buildDefaultService();
				appiumPortNumber = appiumService.getUrl().getPort();
			}
			else {
				appiumService = AppiumDriverLocalService.buildService(new AppiumServiceBuilder().usingPort(appiumPortNumber));
			}
				
			appiumService.start();
			// Short wait so the port probe below sees the server already bound.
			Thread.sleep(1000);
			serverIsRunning = checkIfServerIsRunnning(appiumPortNumber);
			Tools.logPrint("Status - Appium server is running: " + serverIsRunning, Tools.blue);
			
		} catch (Exception e) {
			
			// Start failures are logged and thrown, so callers do not go on without a server.
			Tools.logPrint("Exception occurred" + e, Tools.red);
			throw new IOException(e);
		}
					
	}else{
				
	try {
				
		// The running service is stopped first, then a new one is started on the same port. A
		// server that this JVM did not start leaves appiumService null and keeps running.
		if (appiumService != null) appiumService.stop();
		serverIsRunning = checkIfServerIsRunnning(appiumPortNumber);

		// Restarting the service on the configured port
		if(appiumPortNumber == 0) {
			appiumService = AppiumDriverLocalService.buildDefaultService();
		}
		else {
			appiumService = AppiumDriverLocalService.buildService(new AppiumServiceBuilder().usingPort(appiumPortNumber));
		}
					
		appiumService.start();
		serverIsRunning = checkIfServerIsRunnning(appiumPortNumber);
		Tools.logPrint("Restarting server -- Status - Appium server is running: " + serverIsRunning, Tools.blue);
				
	} catch (Exception e) {
			
			Tools.logPrint("Exception occurred" + e, Tools.red);
		}
	}
	}	

    public void stopServer() throws IOException {
    	
   	 // Checking the port number for availability.
    	serverIsRunning = checkIfServerIsRunnning(appiumPortNumber);

    	// Stopping Appium Server
   	if (serverIsRunning) {
   			
   		Tools.logPrint("Status - Appium server is running: " + serverIsRunning, Tools.blue);
   		// Uses the static appiumService; if the port is busy but no service was ever built here,
   		// this is null.
   		appiumService.stop();
   		serverIsRunning = checkIfServerIsRunnning(appiumPortNumber);
   		Tools.logPrint("Closing appium server", Tools.blue);
   		Tools.logPrint("Status - Appium server is running: " + serverIsRunning + ", Appium server successfully stopped", Tools.blue);
   				
   	}else{
   				
   		Tools.logPrint("Status - Appium server is running: " + serverIsRunning + ", Appium server is already stopped", Tools.blue);
   	}
   }
	
   /**
    * True when binding a ServerSocket on the port fails with IOException, for any reason, not only
    * a running Appium.
    */
   public static boolean checkIfServerIsRunnning(int port) throws IOException {
		
   	boolean isServerRunning = false;
		
   	try { 
   			// Port 0 binds an ephemeral port, so it always reports not running.
   			ServerSocket serverSocket = new ServerSocket(port);
   			serverSocket.close();
		
   		} catch (IOException e) {
   			
   		   // Port is in use, so the server is running
   		   Tools.logPrint("Socket Port check complete: " + e, Tools.blue);
   		   isServerRunning = true;
   	}
   	
   	return isServerRunning;
   	
   }
}

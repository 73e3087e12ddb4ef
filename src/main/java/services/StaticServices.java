package services;

import io.appium.java_client.service.local.AppiumDriverLocalService;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * Fixed-port variant of Services: every check uses 4723 and the default service, whatever
 * appiumPortNumber holds.
 */
public class StaticServices {
	
	public static FileInputStream appiumServerProperties, globalProperties;
	public static Properties serverProperties,prop;
	/**
	 * Kept in the field but never read by the methods below.
	 */
	public int appiumPortNumber = 4723;
	public static AppiumDriverLocalService service;	
	boolean serverIsRunning;
	
    public void setAppiumServerPort (Integer portNumber) {

          this.appiumPortNumber = portNumber;
     }
	
    public void startServer() throws IOException, InterruptedException {
		
	
   	 // Checking the port number for availability.
    	serverIsRunning = checkIfServerIsRunnning(4723);
    	
	// Kill all the node(Appium) processes in the system; taskkill exists only on Windows
	if (System.getProperty("os.name").toLowerCase().contains("win")) {
		Runtime.getRuntime().exec("taskkill /F /IM node.exe");
	}
	
	// Starting Appium Server
	if (!serverIsRunning) {
			
		System.out.println("Starting Appium Server");
			
		service = AppiumDriverLocalService.buildDefaultService();
		service.start();
		// One-second pause before probing so the server can bind the port.
		Thread.sleep(1000);
		serverIsRunning = checkIfServerIsRunnning(4723);
		System.out.println("Status - Appium server is running: " + serverIsRunning);
					
	}else{
				
		// The restart path stops the running service, then builds and starts a new one; neither
		// step is wrapped, so errors propagate.
		service.stop();
		service = AppiumDriverLocalService.buildDefaultService();
		service.start();
		serverIsRunning = checkIfServerIsRunnning(4723);
		System.out.println("Restarting server -- Status - Appium server is running: " + serverIsRunning);
	}
	}	

    public void stopServer() {
    	
   	 // Checking the port number for availability.
    	serverIsRunning = checkIfServerIsRunnning(4723);

    	// Stopping Appium Server
   	if (serverIsRunning) {
   			
   		System.out.println("Status - Appium server is running: " + serverIsRunning);
   		// Relies on service having been set by startServer in this JVM; the static field is shared
   		// across instances.
   		service.stop();
   		serverIsRunning = checkIfServerIsRunnning(4723);
   		System.out.println("Closing appium server");
   		System.out.println("Status - Appium server is running: " + serverIsRunning + ", Appium server successfully stopped");
   				
   	}else{
   				
   		System.out.println("Status - Appium server is running: " + serverIsRunning + ", Appium server is already stopped");
   	}
   }
	
/**
 * Returns true if port cannot be bound; unlike Services, no IOException escapes to the caller.
 */
public static boolean checkIfServerIsRunnning(int port) {
		
		boolean isServerRunning = false;
		ServerSocket serverSocket;
		
		try { 
				serverSocket = new ServerSocket(port);
				serverSocket.close();
				serverSocket = null;
		} catch (IOException e) {
		    // If control comes here, then it means that the port is in use
		   isServerRunning = true;
		} finally {
			// Dropping the reference does not close a socket; only the successful path calls
			// close().
			serverSocket = null;
		}
		return isServerRunning;
	}
}

/*
 * Holds fixed values for the tests: a web URL, the automation name, and the demo app's file name,
 * package, launch activity and wait activity, which DemoAppSetup.capabilities reads when it builds
 * a session.
 */
package setup;

public class CoreSetup {

	// Test URL
	public static final String testUrl = "https://www.google.com/";
		
	// Setting the automation name
	public static final String automationName = "UiAutomator2";
	
//	 Installed application(DemoApp) Package details
    private static final String demoApp = "Demo.apk";
    private static final String demoTestAppPackageName = "com.pyraworkz.godelivery";
    private static final String demoTestAppLaunchActivity = "com.app.anydeliver.Modules.Base.View.Activities.SplashActivity";
    /**
     * The trailing wildcard lets the wait activity match any activity under that package.
     */
    private static final String demoTestAppWaitActivity = "com.app.anydeliver.Modules.Base.View.Activities.*";
    
// Demo application(DemoApp)  key values
    public static final String demoTestApp = demoApp;
    /**
     * Public aliases expose the private values; callers read these names.
     */
    public static final String demoAppPackageName = demoTestAppPackageName;
    public static final String demoAppLaunchActivity = demoTestAppLaunchActivity;
    public static final String demoAppWaitActivity = demoTestAppWaitActivity;

    
}

/*
 * Empty subclass inheriting DemoAppSetup's server, driver and report helpers.
 */
package app.demoApp;

import setup.DemoAppSetup;

public class Login extends DemoAppSetup  {

	
}

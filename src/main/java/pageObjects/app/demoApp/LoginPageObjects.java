/*
 * Empty class inheriting CoreSetup's URL, automation and app constants.
 */
package pageObjects.app.demoApp;

import setup.CoreSetup;

public class LoginPageObjects extends CoreSetup {

}

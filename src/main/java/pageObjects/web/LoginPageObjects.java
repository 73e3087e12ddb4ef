/*
 * Empty class with no members and no superclass beyond Object.
 */
package pageObjects.web;

public class LoginPageObjects {

}

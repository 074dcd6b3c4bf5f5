/*
 * Keeps the base server address as one shared constant for other code to use.
 */
package com.example.constants;

public class ConstantsUrl {
	
	/**基础地址*/
	public static final String BASEURL = "http://shopapp.example/index.asp";

}

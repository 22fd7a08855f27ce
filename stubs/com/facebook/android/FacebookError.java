/*
 * Stand-in for the Facebook SDK's FacebookError (an error from the Facebook sign-in/SDK service).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
}

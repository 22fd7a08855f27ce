/*
 * Stand-in for the Facebook SDK's DialogError (an error from the Facebook sign-in dialog).
 */
package com.facebook.android;

public class DialogError extends Throwable {
}

package com.ObdaNor;

/**
 * Only code inside this class can read its private setting.
 */
public class RunTimeConfig {
	// Pan and zoom mode
	private static final boolean enablePANZOOM = true;
}

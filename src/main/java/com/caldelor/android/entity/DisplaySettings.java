/*
 * Holds an on/off switch and an integer mode behind plain accessors; they default to false and 0.
 */
package com.caldelor.android.entity;

public class DisplaySettings {
	
	private boolean enabled;
	private int mode;
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public int getMode() {
		return mode;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	
}

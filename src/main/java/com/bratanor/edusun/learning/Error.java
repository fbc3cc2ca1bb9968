/*
 * Plain holder for one error entry: an int icon value plus name and time strings, set by the
 * constructor and changed through setters. Inside this package, an unqualified Error means this
 * class, not java.lang.Error.
 */
package com.bratanor.edusun.learning;

public class Error {
	
	private int error_icon;
	private String error_name;
	private String error_time;
	
	
	public Error(int error_icon, String error_name, String error_time) {
		super();
		this.error_icon = error_icon;
		this.error_name = error_name;
		this.error_time = error_time;
	}
	
	public int getError_icon() {
		return error_icon;
	}
	
	public void setError_icon(int error_icon) {
		this.error_icon = error_icon;
	}
	
	public String getError_name() {
		return error_name;
	}
	
	public void setError_name(String error_name) {
		this.error_name = error_name;
	}
	
	public String getError_time() {
		return error_time;
	}
	
	public void setError_time(String error_time) {
		this.error_time = error_time;
	}

}

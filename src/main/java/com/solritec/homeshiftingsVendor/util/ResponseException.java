package com.solritec.homeshiftingsVendor.util;

public class ResponseException extends Exception {

	public ResponseException(String message) {
		super(message);
	}
}

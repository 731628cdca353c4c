// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.http;

/** The server refused a request; the message is the server's own. */
public class SOServertReturnErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public SOServertReturnErrorException(String message) {
		super(message);
	}
}

// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.http;

public class SOCallBack {

	public interface SOCommonCallBack {
		/** The response body (a String) of an HTTP 200 reply. */
		void onSuccess(Object result);

		void onHttpError(Throwable error, boolean isOnCallback);

		void onCodeError(CodeErrorException error);

		/** Called last, after any of the others. */
		void onFinished();
	}

	/** An HTTP status other than 200. */
	public static class CodeErrorException extends Exception {

		private static final long serialVersionUID = 1L;

		public CodeErrorException(int code, String body) {
			super("HTTP " + code + ": " + body);
		}
	}
}

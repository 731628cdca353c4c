package com.valtavo.msdk.entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Alipay's result string, resultStatus={9000};memo={...};result={...}. */
public class PayResult {

	// key={value} up to the next ;key={ or the end, so a value may itself hold ';' or '}'.
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?\\s*$)", Pattern.DOTALL);

	private String resultStatus;
	
	public PayResult(String rawResult) {
		// A null result leaves resultStatus null.
		if (rawResult == null) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult);
		// If resultStatus appears twice, the last one wins. Example:
		// "resultStatus={9000};memo={a;b}" gives "9000".
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			}
		}
	}
	
	public String getResultStatus() {
		return resultStatus;
	}

}

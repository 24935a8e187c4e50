/*
 * Parses an Alipay reply into its resultStatus and memo values once, in the constructor, and turns
 * the status code into a short readable line. field searches for "};" rather than ";" alone, so a
 * semicolon inside a value does not cut it short.
 */
package com.welsatec.alipay;

/** Alipay's reply: resultStatus={...};memo={...};result={...} */
public class Result {
	private final String mStatus;
	private final String mMemo;

	public Result(String reply) {
		mStatus = field(reply, "resultStatus");
		mMemo = field(reply, "memo");
	}

	// A field's value runs to the "};" that opens the next field, or to the last "}".
	private static String field(String reply, String name) {
		String open = name + "={";
		int start = reply.indexOf(open);
		if (start < 0) return "";
		start += open.length();
		int end = reply.indexOf("};", start);
		if (end < 0) end = reply.lastIndexOf('}');
		// A missing closing brace yields an empty value instead of a substring error: for the
		// reply "memo={", start is 6 and both searches give -1, so end < start.
		return end < start ? "" : reply.substring(start, end);
	}

	public String getResultState() {
		return mStatus;
	}

	public String getResult() {
		String text;
		switch (mStatus) {
		case "9000": text = "paid"; break;
		case "8000": text = "being processed"; break;
		case "6001": text = "cancelled by the user"; break;
		case "6002": text = "network error"; break;
		case "4000": text = "payment failed"; break;
		default: text = "unknown status"; break;
		}
		return mStatus + " " + text + (mMemo.length() > 0 ? ": " + mMemo : "");
	}
}

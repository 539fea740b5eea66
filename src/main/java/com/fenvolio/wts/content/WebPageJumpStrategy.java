/*
 * Classifies page URLs against ServerContent: the main tabs, login and avatar upload by exact
 * case-insensitive equality, and the "#new" pages by a regex search. Every method except isMain
 * needs a non-null url.
 */
package com.fenvolio.wts.content;

import com.fenvolio.wts.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPageJumpStrategy {

	public static boolean isMain(String url) {
		if (!StringUtils.isEmpty(url)) {
			url = url.toLowerCase();
			if (url.equalsIgnoreCase(ServerContent.URL_HOME)
					|| url.equalsIgnoreCase(ServerContent.URL_CONTROL)
					|| url.equalsIgnoreCase(ServerContent.URL_BESPEAK)
					|| url.equalsIgnoreCase(ServerContent.URL_PERSONAL)) {
				return true;
			}
		}
		return false;
	}

	public static boolean SECONDStrategy(String url) {
		// Finds "#new" at the end, optionally followed by "/" or "/digits": "…/Cust#new" and
		// "…#new/15" match, "…#new/abc" does not.
		return matchesUrl(url, "#new(?:/|/\\d+|)$");
	}

	public static boolean THIRDStrategy(String url) {
		return matchesUrl(url, "#new(?:/|/\\d+|)$");
	}

	public static boolean FOURTHStrategy(String url) {
		return matchesUrl(url, "#new(?:/|/\\d+|)$");
	}

	public static boolean FIVEStrategy(String url) {
		return matchesUrl(url, "#new(?:/|/\\d+|)$");
	}

	public static boolean LoInStrategy(String url) {
		return url.equalsIgnoreCase(ServerContent.LOGIN_IN);
	}
	
	public static boolean UploadAvatar(String url) {
		return url.equalsIgnoreCase(ServerContent.UPLOAD_AVATAR);
	}

	private static boolean matchesUrl(String url, String regex) {
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher m = pattern.matcher(url);
		// find() searches anywhere in the url, so only the $ anchor ties the match to the end.
		boolean result = m.find();
		m.reset();
		return result;
	}
}

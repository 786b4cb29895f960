/*
 * Stand-in for the sibling product's HTTP request helper: the Accept-Language header of the
 * default locale.
 */
package com.ibm.lconn.client.base.common.platform;

import java.util.Locale;

public class HttpRequestHelper {

	public static String getAcceptLanguageHeader() {
		return Locale.getDefault().toLanguageTag();
	}
}

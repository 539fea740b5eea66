/*
 * Builds every server page address from IP_SERVER; callers compare URLs to these with
 * case-insensitive equality, so the whole string, including path and fragment, must match.
 */
package com.fenvolio.wts.content;

public class ServerContent {

	public static final String IP = "example";

	public static final String IP_SERVER = "https://app." + IP + "/";
	
	/**
	 * Points to a page bundled in the app's assets, not on the server.
	 */
	public static final String URL_ERROR = "file:///android_asset/error_page.html";

	// 首页
	public static final String URL_HOME = IP_SERVER + "Home";

	// 实控
	public static final String URL_CONTROL = IP_SERVER + "CK";

	// 预约
	public static final String URL_BESPEAK = IP_SERVER + "Reserve";

	// 会员
	public static final String URL_CUST = IP_SERVER + "Cust#new";

	// 我的
	public static final String URL_PERSONAL = IP_SERVER + "Account/Index";

	// 登录
	public static final String LOGIN_IN = IP_SERVER + "Account/Login";

	// 上传头像
	public static final String UPLOAD_AVATAR = IP_SERVER + "Cust/UploadShows#";
}

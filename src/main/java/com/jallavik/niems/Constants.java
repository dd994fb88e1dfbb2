/*
 * Shared string constants: the log tag, the intent extra keys that carry a content Uri, title and
 * emergency level between activities, and the preference keys grouped under PREFS_NAME.
 */
package com.jallavik.niems;

public final class Constants {

	private Constants() {}

	public static final String LOG_TAG				  = "NIEMS";
	public static final String CONTENT_URI            = "CONTENT_URI";
	public static final String CONTENT_TITLE          = "CONTENT_TITLE";
	public static final String EMERGENCY_LEVEL        = "EMERGENCY_LEVEL";

	public static final String PREFS_NAME             = "NIEMSPrefsFile";
	public static final String PREF_PID               = "pid";
	public static final String PREF_PHONE_NUMBER      = "phone_number";
	public static final String PREF_OTHER_DETAIL      = "other_detail";
	public static final String PREF_USER_NAME         = "user_name";
	public static final String PREF_SELF_TRIAGE       = "self_triage";
}

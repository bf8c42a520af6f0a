/*
 * Names the keys used in shared preferences, with getValue giving the stored key string;
 * ContentManager reads RATED_THE_APP_ALREADY through SharedPrefManager.getBoolean.
 */
package com.alvovan.lib.enums;

public enum sharedPrefKey {

	CLOSE_FACEBOOK_SESSION("closeFacebookSession"),
	DISCONNECT_FROM_GOOGLE_PLUS("disconnectFromGooglePlus"),
	GCM_REGISTRATION_ID("gcmRegistrationId"),
	APP_VERSION("appVersion"),
	IS_PRO("isPro"), 
	FORCE_CLOSE_APP("forceCloseApp"),
	RATED_THE_APP_ALREADY("ratedTheApp"),
	CACHE_EXISTS("cacheExists");

	String mValue;

	sharedPrefKey(String value){
		mValue = value;
	}

	public String getValue(){

		return mValue;
	}
}

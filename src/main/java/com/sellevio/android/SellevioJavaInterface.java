/*
 * Static helpers that report the UI language, device name and OS version, store and read
 * persistent string values, and open URLs. The preference helpers and OpenURL get their Context
 * from SellevioActivity.s_activity, so they depend on the activity's onCreate having run.
 * SetPublicKey keeps a key in a static field and starts an optional purchase class through
 * reflection.
 */
package com.sellevio.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;
import java.util.Locale;

//API functions for accessing external environment
public class SellevioJavaInterface {
	public static final int LANGUAGE_JAPANESE	= 0;
	public static final int LANGUAGE_ENGLISH	= 1;
	public static final int LANGUAGE_GERMAN		= 2;
	public static final int LANGUAGE_FRENCH		= 3;
	public static final int LANGUAGE_SPANISH	= 4;
	public static final int LANGUAGE_ITALIAN	= 5;
	public static final int LANGUAGE_DUTCH		= 6;
	public static final int LANGUAGE_SIMP_CHINESE = 7;
	public static final int LANGUAGE_TRAD_CHINESE = 8;
	public static final int LANGUAGE_KOREAN		= 9;
	public static final int LANGUAGE_RUSSIAN	= 10;
	
	public static String m_public_key;
	
	//API for Java code
	public static int GetLanguage() {
		// Only the two-letter code is compared. For example, "de" gives 2, "ru" gives 10, and "ja"
		// or any code not listed falls through to English (1).
		String language = Locale.getDefault().getLanguage();
		
		if (language.equals("de")) {
			return LANGUAGE_GERMAN;
		}
		else if (language.equals("fr")) {
			return  LANGUAGE_FRENCH;
		}
		else if (language.equals("es")) {
			return  LANGUAGE_SPANISH;
		}
		else if (language.equals("it")) {
			return  LANGUAGE_ITALIAN;
		}
		else if (language.equals("nl")) {
			return  LANGUAGE_DUTCH;
		}
		else if(language.equals("ru")) {
			return LANGUAGE_RUSSIAN;
		}
		else  {
			return LANGUAGE_ENGLISH;
		}
	}
	
	public static String GetDeviceName() {
		// Joins manufacturer and model with one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	public static String GetOSVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static void SetUserData(String key, String data) {
		// Values go to the application's default shared preferences, so all keys share one file.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SellevioActivity.s_activity);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putString(key, data);

		// Commit the edits!
		prefEditor.commit();
	}
	
	public static boolean HasUserData(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SellevioActivity.s_activity);
		return settings.contains(key);
	}
	
	public static String GetUserData(String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SellevioActivity.s_activity);
		// An absent key yields an empty string; HasUserData separates a missing key from a stored
		// empty value.
		return settings.getString(key, "");
	}
	
	public static void SetPublicKey(String key) {
		m_public_key = key;
		try {
			Class<?> purchase_class = Class.forName("com.sellevio.android.SellevioPurchase");
			// Init is looked up as a public static no-argument method. If the class or method is
			// absent, or Init throws, the exception is ignored and only the key is kept.
			Method init_md = purchase_class.getMethod("Init"); 
			init_md.invoke(null); }
		catch (Exception e) {
		}
	}
	
	public static void OpenURL(String url) {
		// ACTION_VIEW gives the parsed URI to whichever app handles it, and it is launched from
		// the static activity.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		SellevioActivity.s_activity.startActivity(browserIntent);
	}
}

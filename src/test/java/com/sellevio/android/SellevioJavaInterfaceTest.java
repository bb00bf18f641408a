/*
 * Tests the static SellevioJavaInterface calls the engine makes: the language from the default
 * locale, the device and OS strings from the Build values, user data, the public key, and opening
 * a URL. Only the user data and URL tests call start() first; the others call the statics without
 * an activity. Each language case sets the locale and checks the constant that comes back.
 */
package com.sellevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

/**
 * The calls that the engine makes into Java.
 */
public class SellevioJavaInterfaceTest extends SellevioAppTest {
	@Test
	public void languageIsTheListedConstantForItsCodeAndEnglishOtherwise() {
		Locale original = Locale.getDefault();
		// "ja" and "pt" have no constant listed here, so English is expected for both. The country
		// is fixed at CH, so only the language code varies.
		String[] codes = {"de", "fr", "es", "it", "nl", "ru", "ja", "pt"};
		int[] languages = {SellevioJavaInterface.LANGUAGE_GERMAN, SellevioJavaInterface.LANGUAGE_FRENCH,
				SellevioJavaInterface.LANGUAGE_SPANISH, SellevioJavaInterface.LANGUAGE_ITALIAN,
				SellevioJavaInterface.LANGUAGE_DUTCH, SellevioJavaInterface.LANGUAGE_RUSSIAN,
				SellevioJavaInterface.LANGUAGE_ENGLISH, SellevioJavaInterface.LANGUAGE_ENGLISH};
		try {
			for (int i = 0; i < codes.length; i++) {
				Locale.setDefault(new Locale(codes[i], "CH"));
				// Passes the code as the assertion message, so a failure names the language that
				// was wrong.
				assertEquals(codes[i], languages[i], SellevioJavaInterface.GetLanguage());
			}
		} finally {
			// The default locale is process-wide, so it is restored even if an assertion fails.
			Locale.setDefault(original);
		}
	}

	@Test
	public void deviceIsManufacturerAndModelAndOsIsTheRelease() {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Tablet 7");
		ShadowBuild.setVersionRelease("15");
		// The device name is the manufacturer and model joined by one space. The OS version is the
		// release string unchanged.
		assertEquals("Acme Tablet 7", SellevioJavaInterface.GetDeviceName());
		assertEquals("15", SellevioJavaInterface.GetOSVersion());
	}

	@Test
	public void userDataIsKeptAcrossCallsAndAbsentUntilSet() {
		start();
		assertFalse(SellevioJavaInterface.HasUserData("best"));
		// A key that has not been set gives an empty string.
		assertEquals("", SellevioJavaInterface.GetUserData("best"));
		SellevioJavaInterface.SetUserData("best", "1200");
		assertTrue(SellevioJavaInterface.HasUserData("best"));
		assertEquals("1200", SellevioJavaInterface.GetUserData("best"));
	}

	@Test
	public void publicKeyIsKeptWithoutAPurchaseClass() {
		SellevioJavaInterface.SetPublicKey("key-1");
		// SetPublicKey stores the key in the static field m_public_key.
		assertEquals("key-1", SellevioJavaInterface.m_public_key);
	}

	@Test
	public void openUrlStartsAViewIntent() {
		start();
		SellevioJavaInterface.OpenURL("https://example.com/help");
		// Reads back the intent the activity started; it is an ACTION_VIEW intent carrying the
		// parsed URL.
		Intent started = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/help"), started.getData());
	}
}

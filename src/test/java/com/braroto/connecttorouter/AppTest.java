package com.braroto.connecttorouter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.InetAddress;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	Context context;
	SharedPreferences prefs;

	// An address as WifiManager hands it over: the first number in the lowest byte.
	static int address(int a, int b, int c, int d)
	{
		return a | b << 8 | c << 16 | d << 24;
	}

	void wifi(boolean enabled, String ssid, int gateway) throws Exception
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.7"));
		shadowOf(wifiManager).setConnectionInfo(info);
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.gateway = gateway;
		dhcpInfo.dns1 = address(127, 0, 0, 53);
		shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
	}

	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	<T extends Activity> T open(Class<T> activity)
	{
		return Robolectric.buildActivity(activity).setup().get();
	}

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void mainScreenOpensWithItsViews() throws Exception
	{
		wifi(false, "home", 0);
		Activity main = Start.launch();
		assertTrue(main instanceof MainActivity);
		assertEquals("CONNECT", Start.text(main, R.id.left_button));
		assertEquals("FAQs", Start.text(main, R.id.middle_button));
		assertEquals("SETTINGS", Start.text(main, R.id.right_button));
		assertEquals(context.getString(R.string.connect_to_router_wifi_is_off), Start.text(main, R.id.singleLineTextView));
		assertEquals(context.getString(R.string.main_text_wifi_is_off), Start.text(main, R.id.mainTextView));
		assertNotNull(main.findViewById(R.id.mainInnerFrame).getBackground());
		assertNotNull(main.findViewById(R.id.adView));
	}

	@Test
	public void warningShowsUntilDnsta() throws Exception
	{
		Start.launch();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PLEASE NOTE:", shadowOf(warning).getTitle());
		click(warning, AlertDialog.BUTTON_POSITIVE);
		assertFalse(warning.isShowing());
		assertTrue(prefs.getBoolean("warn_about_router_access", true));

		ShadowAlertDialog.reset();
		Start.launch();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("warn_about_router_access", true));

		ShadowAlertDialog.reset();
		Start.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

/*
 * Drives each screen of the app under Robolectric and checks what the user would see: texts,
 * dialogs, toasts, the intents that get started and the URLs that web views load. Each test shapes
 * the WiFi state through the WifiManager shadow and seeds the default preferences first. It then
 * launches the app through Start, as the launcher would. The activity reads that state when it
 * starts or resumes, so the setup has to come before the launch or before a pause/resume. Started
 * activities are not opened by Robolectric itself, so follow and press open them by hand.
 */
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
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of the app, each started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	/**
	 * The application context, fetched again before every test.
	 */
	Context context;
	/**
	 * The default preferences that the app keeps its modes, flags and counters in; tests seed them
	 * before a launch and read them back after.
	 */
	SharedPreferences prefs;

	// An address as WifiManager hands it over: the first number in the lowest byte.
	static int address(int a, int b, int c, int d)
	{
		// The shifts bind tighter than the bars, so no parentheses are needed. For address(127, 0,
		// 0, 200), 127 sits in bits 0 to 7 and 200 in bits 24 to 31. Any d above 127 sets the sign
		// bit and makes the int negative, but only the bit pattern matters.
		return a | b << 8 | c << 16 | d << 24;
	}

	/**
	 * Sets what the app will read on its next start or resume: WiFi on or off, the SSID, a fixed
	 * own address, the gateway and DNS1. DNS2 is never set, so it stays 0, and the network list
	 * shows it as Unknown. A gateway of 0 is what the main screen reports as not ready to connect.
	 */
	void wifi(boolean enabled, String ssid, int gateway) throws Exception
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// With a null ssid the shadow keeps its default SSID, which the main screen treats as not
		// connected to a router.
		if (ssid != null) shadowOf(info).setSSID(ssid);
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.7"));
		shadowOf(wifiManager).setConnectionInfo(info);
		DhcpInfo dhcpInfo = new DhcpInfo();
		dhcpInfo.gateway = gateway;
		dhcpInfo.dns1 = address(127, 0, 0, 53);
		shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
	}

	/**
	 * Dialog button listeners and the dismissal run through the main looper's queue, so idling it
	 * lets them finish before the test checks flags or started intents.
	 */
	static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	// Opens the activity that the given one started last, as Android would.
	static Activity follow(Activity from) throws Exception
	{
		// getNextStartedActivity takes the intent off the queue, so each call yields the next one;
		// if nothing was started it gives null and open fails on it.
		return Start.open(shadowOf(from).getNextStartedActivity());
	}

	static Activity press(Activity main, int button) throws Exception
	{
		main.findViewById(button).performClick();
		return follow(main);
	}

	/**
	 * Stores count - 1 so that opening settings raises the counter to exactly count. For example,
	 * 7 is stored as 6, and opening settings makes it 7, which brings up the rating dialog. The
	 * reset after launch drops the startup warning, so getLatestAlertDialog sees only what
	 * settings shows.
	 */
	Activity settingsOpening(int count) throws Exception
	{
		prefs.edit().putInt("settings_cntr", count - 1).commit();
		Activity main = Start.launch();
		ShadowAlertDialog.reset();
		return press(main, R.id.right_button);
	}

	static WebView webView(Activity activity, int id)
	{
		return (WebView) activity.findViewById(id);
	}

	@Before
	public void setUp()
	{
		// Runs before every test, so each test gets the current application and its preferences
		// rather than ones from an earlier test.
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void mainScreenOpensWithItsViews() throws Exception
	{
		// WiFi off with a gateway of 0 gives the WiFi-off status and main texts.
		wifi(false, "home", 0);
		Activity main = Start.launch();
		assertTrue(main instanceof MainActivity);
		assertEquals("CONNECT", Start.text(main, R.id.left_button));
		assertEquals("FAQs", Start.text(main, R.id.middle_button));
		assertEquals("SETTINGS", Start.text(main, R.id.right_button));
		assertEquals(context.getString(R.string.connect_to_router_wifi_is_off), Start.text(main, R.id.singleLineTextView));
		assertEquals(context.getString(R.string.main_text_wifi_is_off), Start.text(main, R.id.mainTextView));
		assertNotNull(main.findViewById(R.id.mainInnerFrame).getBackground());
		assertNotNull(((ImageView) main.findViewById(R.id.main_activity_icon)).getDrawable());
		assertNotNull(main.findViewById(R.id.adView));
	}

	@Test
	public void warningShowsUntilDnsta() throws Exception
	{
		// Nothing is seeded, so this launch shows the startup warning.
		Start.launch();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PLEASE NOTE:", shadowOf(warning).getTitle());
		// The positive button only closes the dialog and leaves the flag true, so the warning
		// returns on the next launch.
		click(warning, AlertDialog.BUTTON_POSITIVE);
		assertFalse(warning.isShowing());
		assertTrue(prefs.getBoolean("warn_about_router_access", true));

		// Reset before every launch, or getLatestAlertDialog would still return the previous
		// launch's dialog.
		ShadowAlertDialog.reset();
		Start.launch();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("warn_about_router_access", true));

		ShadowAlertDialog.reset();
		Start.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void networkCheckShowsEachState() throws Exception
	{
		// One controller is kept, and pause/resume makes the same MainActivity read each new WiFi
		// state in turn: no SSID, then an SSID with no gateway, then both.
		wifi(true, null, address(127, 0, 0, 1));
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(context.getString(R.string.connect_to_router_wifi_not_connected_to_router), Start.text(main, R.id.singleLineTextView));
		assertEquals(context.getString(R.string.main_text_wifi_not_connected_to_router), Start.text(main, R.id.mainTextView));

		wifi(true, "home", 0);
		controller.pause().resume();
		assertEquals(context.getString(R.string.connect_to_router_not_ready_to_connect), Start.text(main, R.id.singleLineTextView));
		assertEquals(context.getString(R.string.main_text_not_ready_to_connect), Start.text(main, R.id.mainTextView));

		wifi(true, "home", address(127, 0, 0, 200));
		controller.pause().resume();
		assertEquals(context.getString(R.string.connect_to_router_ready_to_connect), Start.text(main, R.id.singleLineTextView));
		assertTrue(Start.text(main, R.id.mainTextView).contains("\"home\""));
		assertTrue(Start.text(main, R.id.mainTextView).contains("Detected IP Address"));
		// Once a gateway is seen, its address is saved in the text form that WifiManager's byte
		// order yields.
		assertEquals("127.0.0.200", prefs.getString("detected_router_address", null));

		// With detected mode off, a gateway of 0 still counts as ready, since the manually set
		// address is used.
		prefs.edit().putBoolean("connect_to_detected_router_address", false).commit();
		wifi(true, "home", 0);
		controller.pause().resume();
		assertEquals(context.getString(R.string.connect_to_router_ready_to_connect), Start.text(main, R.id.singleLineTextView));
		assertTrue(Start.text(main, R.id.mainTextView).contains("Optional IP Address"));
	}

	@Test
	public void connectOpensRouterOnlyWhenReady() throws Exception
	{
		wifi(false, "home", address(127, 0, 0, 1));
		Activity main = Start.launch();
		// WiFi is off, so the button only shows a toast and starts nothing.
		main.findViewById(R.id.left_button).performClick();
		assertEquals("Cannot Connect to Router before you turn the WiFi ON.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		// WiFi is on but the SSID is left at its default, so connecting is refused with the error
		// toast.
		wifi(true, null, address(127, 0, 0, 1));
		main = Start.launch();
		main.findViewById(R.id.left_button).performClick();
		assertEquals("ERROR!. Cannot Connect to Router yet.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		wifi(true, "home", address(127, 0, 0, 1));
		assertTrue(press(Start.launch(), R.id.left_button) instanceof Router);
		assertEquals("Connecting to Router using Detected IP Address.", ShadowToast.getTextOfLatestToast());

		// The toast names which address the Router screen will use, detected or manually set.
		prefs.edit().putBoolean("connect_to_detected_router_address", false).commit();
		assertTrue(press(Start.launch(), R.id.left_button) instanceof Router);
		assertEquals("Connecting to Router using Optional Manually Set IP Address.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void routerLoadsTheAddressOfEachModeAndBackStepsHistory() throws Exception
	{
		wifi(true, "home", address(127, 0, 0, 1));
		Activity router = press(Start.launch(), R.id.left_button);
		WebView page = webView(router, R.id.router_view);
		assertEquals("http://127.0.0.1", shadowOf(page).getLastLoadedUrl());
		// With no history, back must not call goBack; the return value is not checked here.
		router.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		shadowOf(page).setCanGoBack(true);
		// Once the page has history, back steps it one page and reports the key as handled.
		assertTrue(router.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page).getGoBackInvocations());

		// In manual mode the Router screen loads the address from manually_set_router_address
		// rather than the gateway.
		prefs.edit().putBoolean("connect_to_detected_router_address", false)
				.putString("manually_set_router_address", "127.0.0.2").commit();
		router = press(Start.launch(), R.id.left_button);
		assertEquals("http://127.0.0.2", shadowOf(webView(router, R.id.router_view)).getLastLoadedUrl());
	}

	@Test
	public void faqsOpenTheBundledHelpPage() throws Exception
	{
		Activity help = press(Start.launch(), R.id.middle_button);
		WebView page = webView(help, R.id.html_help_text);
		assertEquals("file:///android_asset/ConnectToRouterHelpText.htm", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getBuiltInZoomControls());
		// Besides the URL, checks that the asset ships with the app and holds the button names it
		// explains.
		try (InputStream asset = context.getAssets().open("ConnectToRouterHelpText.htm"))
		{
			assertTrue(new String(asset.readAllBytes(), "UTF-8").contains("CONNECT"));
		}
	}

	@Test
	public void settingsOpenFromButtonAndMenuAndHoldTheirEntries() throws Exception
	{
		MainActivity main = (MainActivity) Start.launch();
		Menu menu = new RoboMenu(main);
		// The options menu opens settings just as the right button does.
		assertTrue(main.onCreateOptionsMenu(menu));
		assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		assertTrue(follow(main) instanceof Prefs);

		Prefs settings = (Prefs) press(Start.launch(), R.id.right_button);
		// On a fresh install, detected mode is checked and the manual address defaults to
		// 192.168.0.1.
		assertTrue(((CheckBoxPreference) settings.findPreference("connect_to_detected_router_address")).isChecked());
		assertEquals("192.168.0.1", ((EditTextPreference) settings.findPreference("manually_set_router_address")).getText());
		ListView list = settings.getListView();
		// Positions count rows from 0 in the settings list; a null view is enough for the click
		// listener to act on the position.
		list.performItemClick(null, 2, 2);
		assertTrue(follow(settings) instanceof ShowListOfDetectedNetworks);
		list.performItemClick(null, 3, 3);
		assertTrue(follow(settings) instanceof Webpage);
	}

	@Test
	public void seventhOpeningAsksForRatingUntilDnsta() throws Exception
	{
		// The counter ends at 7, a multiple of 7, which brings up the rating request.
		Activity settings = settingsOpening(7);
		assertEquals(7, prefs.getInt("settings_cntr", 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PLEASE RATE", shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().endsWith("id=com.braroto.connecttorouter"));

		settingsOpening(14);
		// Negative only closes the dialog, so the request can come back at 21.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("skip_rating_request", false));
		settingsOpening(21);
		// Neutral sets the skip flag, so at 28, again a multiple of 7, no dialog shows.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(prefs.getBoolean("skip_rating_request", false));
		settingsOpening(28);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void tenthOpeningOffersTheOtherAppUntilDnsta() throws Exception
	{
		// 10, 20 and 30 are no multiples of 7, so only the invitation shows, never the rating
		// request.
		Activity settings = settingsOpening(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IS SOMEONE SPYING ON YOU?", shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().endsWith("id=com.braroto.antispyforandroid"));

		settingsOpening(20);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(prefs.getBoolean("skip_invitation_to_spyware_removal", false));
		settingsOpening(30);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void networkInfoListsTheConnectionOrWifiOff() throws Exception
	{
		wifi(true, "home", address(127, 0, 0, 200));
		Prefs settings = (Prefs) press(Start.launch(), R.id.right_button);
		// Row 2 is the network info entry, as in the settings test.
		settings.getListView().performItemClick(null, 2, 2);
		String list = Start.text(follow(settings), R.id.list_text);
		assertTrue(list, list.contains("SSID            : \"home\""));
		assertTrue(list, list.contains("Own IP  Address : 127.0.0.7"));
		assertTrue(list, list.contains("Gateway Address : 127.0.0.200"));
		assertTrue(list, list.contains("DNS1            : 127.0.0.53"));
		// DNS2 was never set, so it stays 0, which the list prints as Unknown.
		assertTrue(list, list.contains("DNS2            : Unknown"));

		wifi(false, "home", address(127, 0, 0, 1));
		// Built directly, since only the WiFi-off text is checked, not how the screen is reached.
		String off = Start.text(Robolectric.buildActivity(ShowListOfDetectedNetworks.class).setup().get(), R.id.list_text);
		assertTrue(off.contains("WiFi is OFF"));
		assertFalse(off.contains("Gateway"));
	}

	@Test
	public void routerPasswordsPageLoadsAndBackStepsHistory() throws Exception
	{
		Webpage webpage = Robolectric.buildActivity(Webpage.class).setup().get();
		WebView page = webView(webpage, R.id.webpage_view);
		assertEquals("http://www.routerpasswords.com", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).setCanGoBack(true);
		// Back with history steps the page once and reports the key as handled, as on the Router
		// screen.
		assertTrue(webpage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
	}

	@Test
	public void everyScreenRunsItsAdViewThroughItsLifecycle()
	{
		for (Class<? extends Activity> screen : List.of(MainActivity.class, HelpHtml.class, Prefs.class,
				Router.class, ShowListOfDetectedNetworks.class, Webpage.class))
		{
			// An extra pause and resume, then stop and destroy, so any exception in a screen's
			// lifecycle callbacks fails this test.
			Activity activity = Robolectric.buildActivity(screen).setup().pause().resume().pause().stop().destroy().get();
			assertTrue(screen.getName(), activity.findViewById(R.id.adView) instanceof AdView);
		}
	}
}

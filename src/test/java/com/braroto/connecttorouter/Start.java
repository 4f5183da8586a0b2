/*
 * Helpers that AppTest launches and reads screens with, plus a test that prints the launched main
 * screen. launch asks the package manager for the launcher intent, and open turns its component
 * into an activity class and builds it. text reads a TextView's current string.
 */
package com.braroto.connecttorouter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start. Under Robolectric, the app's host here, it does what Android does at launch:
 * it starts the activity that the manifest's MAIN/LAUNCHER intent names, then prints what the main
 * screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static Activity launch() throws ClassNotFoundException
	{
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
		// open then fails on it.
		return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	// Creates, starts and resumes the activity that the intent names, as Android does.
	static Activity open(Intent intent) throws ClassNotFoundException
	{
		// Throws ClassNotFoundException if the component's class is not on the classpath, and
		// ClassCastException from asSubclass if it is not an Activity.
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The intent is passed on, so the activity's getIntent returns it with its extras; setup
		// runs create, start and resume.
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception
	{
		Activity main = launch();
		System.out.println("Started " + main.getClass().getName());
		System.out.println("Status line: " + text(main, R.id.singleLineTextView));
		// Blank lines are joined with slashes so the text prints on one line.
		System.out.println("Main text: " + text(main, R.id.mainTextView).replace("\n\n", " / "));
		System.out.println("Buttons: " + text(main, R.id.left_button) + " | "
				+ text(main, R.id.middle_button) + " | " + text(main, R.id.right_button));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is printed only while it is still showing.
		if (warning != null && warning.isShowing())
			System.out.println("Dialog: " + shadowOf(warning).getMessage());
	}
}

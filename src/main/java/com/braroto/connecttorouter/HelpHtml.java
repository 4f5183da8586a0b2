/*
 * Shows the help page bundled in the app's assets in a zoomable WebView, with a banner ad below
 * it. Each lifecycle callback forwards to that ad view: the ad loads in onCreate, pauses before
 * the superclass pauses, resumes after the superclass resumes, and is destroyed before teardown.
 */
package com.braroto.connecttorouter;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

//--------------
public class HelpHtml extends Activity
//--------------
{
	WebView helpWebView;

//	*******************
	@Override 
	public void onCreate(Bundle savedInstanceState) 
//	*******************		
	{
		super.onCreate(savedInstanceState);

		setContentView (R.layout.helphtml);
		
		helpWebView = (WebView) findViewById(R.id.html_help_text);
		helpWebView.loadUrl("file:///android_asset/ConnectToRouterHelpText.htm");

		// Enable zoom control
		helpWebView.getSettings().setBuiltInZoomControls(true);

        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

	}

//	**************************
	public void onDestroy() 
//	**************************
	{
        // The ad view is looked up again in each callback rather than kept in a field, and the
        // lookup returns the view inflated in onCreate.
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.destroy();

		super.onDestroy();
	}

//	*********************
	public void onPause() 
//	*********************
	{
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.pause();

		super.onPause();
	}

//	********************
	public void onResume() 
//	********************
	{
		super.onResume();

        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.resume();
	}
}

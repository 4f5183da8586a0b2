/*
 * Opens the router's web page inside a WebView over plain http. It uses the stored detected
 * gateway or the manually set address, depending on the connect_to_detected_router_address
 * preference. The WebView runs JavaScript and has zoom controls, and the Back key steps through
 * its page history before leaving the screen. Lifecycle methods forward to the banner ad view.
 */
package com.braroto.connecttorouter;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

//--------------
public class Router extends Activity
//--------------
{
	WebView routerWebView;

//	*******************
	@Override 
	public void onCreate(Bundle savedInstanceState) 
//	*******************		
	{
		super.onCreate(savedInstanceState);

		setContentView (R.layout.router);
		routerWebView = (WebView) findViewById(R.id.router_view);
        // A default WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        routerWebView.setWebViewClient(new WebViewClient());
        
		String routerAddress;
		if (Prefs.isConnectToDetectedAddress(this))
		{
			routerAddress = Prefs.getDetectedRouterAddress(this);
		}
		else
		{
			routerAddress = Prefs.getManualRouterAddress(this);
		}
		
		// The stored value is used as is, so an address with a port or path also goes straight
		// into the URL.
		routerWebView.loadUrl("http://" + routerAddress);
		
// Enable zoom controls and JavaScript.
		WebSettings webSettings = routerWebView.getSettings();
		routerWebView.getSettings().setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);

		AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
	}

//	**************************
	public void onDestroy() 
//	**************************
	{
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.destroy();

		super.onDestroy();
	}

// ********************************************
    public boolean onKeyDown(int keyCode, KeyEvent event)
// ********************************************
	{
	    // Back steps through the WebView's history while it has earlier pages; only when none
	    // remain does the default handling close the screen.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && routerWebView.canGoBack()) 
	    {
	    	routerWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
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

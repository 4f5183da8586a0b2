/*
 * Opens a fixed web page inside a WebView with JavaScript and zoom controls enabled, and shows a
 * banner ad that is paused, resumed and destroyed with the activity. The back key first steps back
 * through the page history and leaves the activity only when there is no earlier page.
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

public class Webpage extends Activity {

	WebView webView;
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpage);
		
		 webView = (WebView) findViewById(R.id.webpage_view);
	     // With a WebViewClient set, links open inside this WebView instead of being handed to an
	     // external browser.
	     webView.setWebViewClient(new WebViewClient());
	     webView.loadUrl("http://www.routerpasswords.com");
	        // enable javascript
	     WebSettings webSettings = webView.getSettings();
	     webView.getSettings().setBuiltInZoomControls(true);
	        webSettings.setJavaScriptEnabled(true);
	        
	    
			AdView adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder()
			    .build();
			adView.loadAd(adRequest);
	        
		    
	}
	
	
	@Override
	public void onDestroy() {
		
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.destroy();
	
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
	        webView.goBack();
	        // Returning true consumes the key, so the activity stays open while there is page
	        // history.
	        return true;
	    }
	    // With no history left, the default handling applies, and the back key closes the
	    // activity.
	    return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onPause() {
		
		AdView adView = (AdView) findViewById(R.id.adView);
	    adView.pause();
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		AdView adView = (AdView) findViewById(R.id.adView);
	    adView.resume();
	}


	
	
	
}

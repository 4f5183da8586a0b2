// Plain stand-in for the ad SDK's banner view, which no registry here serves. It shows no ad:
// the app's screens inflate it from their layouts and drive it through their lifecycle.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Empty in this stub, so no ad is ever requested, unlike the SDK's loadAd.
	 */
	public void loadAd(AdRequest adRequest) {}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}

/*
 * Settings screen built from a preference resource, plus static getters and setters over the app's
 * default SharedPreferences that the other activities use to share state. Each setter writes one
 * key and commits it at once, and each getter supplies a default for a key that was never written.
 * Each time the screen is created, it bumps a stored launch counter and, on multiples of 7 and 10,
 * shows a rating dialog and an invitation dialog unless their skip flags are set. The neutral
 * button of each dialog sets its skip flag, and the positive buttons open store pages through
 * buildMarketIntent.
 */
package com.braroto.connecttorouter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

//--------------
public class Prefs extends PreferenceActivity
//--------------
{
	private boolean ratingDialogShown = false;
	private boolean spywareDialogShown = false;

	private final int maxLaunchInterval = 2;

//	**************************************
	public static int getLaunchCount (Context context) 
//	**************************************
	{
		// Returns 0 until the counter has been written once.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		int launchCount = sharedPreferences.getInt("settings_cntr", 0);
		return launchCount;
	}

//	********************************************
	public static void setLaunchCount (Context context, int counter)
//	********************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("settings_cntr", counter);
		// commit writes synchronously, so a read right after sees the new value; its boolean
		// result is ignored.
		editor.commit();
	}

//	**************************************************
	public static synchronized void setDetectedRouterAddress(Context context, String routerAddress)
//	**************************************************
	{
		// static synchronized locks on the Prefs class, so concurrent writers of this key take
		// turns. MainActivity writes the DHCP gateway here, and Router reads it back through
		// getDetectedRouterAddress.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("detected_router_address", routerAddress);
		editor.commit();
	}

//	****************************************
	public static void setSkipRatingRequest (Context context, boolean skipRatingRequest)
//	****************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Once true, the rating dialog is no longer offered in onCreate.
		editor.putBoolean("skip_rating_request", skipRatingRequest);
		editor.commit();
	}

// ******************************************
	public static void showCenteredToast (CharSequence message, Context context)
// ******************************************
	{
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// Centers the toast both horizontally and vertically with no offset.
		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();	
	}
	
//	**************************
	private AlertDialog dialog; 
//	**************************

//	*************************************************************
	private void showRateDialog (String dialogTitle, String dialogMessage) 
//	*************************************************************
	{
		// Cancelable, so dismissing it leaves the skip flag unset and the dialog returns on the
		// next multiple of 7.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dialogMessage);
		builder.setTitle(dialogTitle);
        builder.setCancelable(true);
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
        		String url = "https://play.google.com/store/apps/details?id=com.braroto.connecttorouter";
        		// The application context is passed only for the package lookup; the activity
        		// itself starts the intent.
        		Intent intent = buildMarketIntent(getApplicationContext(), url);
        		startActivity(intent);        		
        	}
        });
        
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
// Do nothing. Leave this dialog so the user can come back later.
        	}
        });

        // Sets skip_rating_request, which getSkipRatingRequest reads in onCreate.
        builder.setNeutralButton("DNSTA", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
// The user has chosen to not see this dialog again
        		setSkipRatingRequest(getApplicationContext(), true);
        	}
        });
        
        builder.create();
        this.dialog = builder.show();
	}

//---------------------------------------------------------
	public static Intent buildMarketIntent (Context context, String url)
//---------------------------------------------------------
	{
		// Builds a view intent for the URL and, if an installed activity whose class name contains
		// the given fragment can handle it, pins the intent to that component. Otherwise the
		// intent is returned unpinned, leaving the system to choose a handler, and this includes
		// the case where no handler is found.
		Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(siteIntent, 0);
		
		// Stops at the first match in the order returned by the package manager.
		for (int i=0; i<resolveInfos.size(); ++i)
		{
			ResolveInfo resolveInfo = resolveInfos.get(i);
			boolean isPlayStore = resolveInfo.activityInfo.name.contains("google.android.finsky");  
			if (isPlayStore)
			{
				siteIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				return siteIntent;
			}
		}
		return siteIntent;		
	}

//	****************************************
	public static void setSkipSpywareInvitation (Context context, boolean skipSpywareInvitation)
//	****************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("skip_invitation_to_spyware_removal", skipSpywareInvitation);
		editor.commit();
	}

//	*******************************************************************
	private void showSpywareDialog (String dialogTitle, String dialogMessage) 
//	*******************************************************************
	{
		// Same layout and buttons as showRateDialog, but the neutral button sets
		// skip_invitation_to_spyware_removal instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dialogMessage);
		builder.setTitle(dialogTitle);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
        		String url = "https://play.google.com/store/apps/details?id=com.braroto.antispyforandroid";
        		Intent intent = buildMarketIntent(getApplicationContext(), url);
        		startActivity(intent);

        	}
        });
        
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
// Do nothing. Leave this dialog so the user can come back later.
        	}
        });

        builder.setNeutralButton("DNSTA", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
// The user has chosen to not see this dialog again
        		setSkipSpywareInvitation (getApplicationContext(), true);
        	}
        });
        
        builder.create();
        this.dialog = builder.show();
	}

//	************************************
	public static boolean getSkipRatingRequest (Context context) 
//	************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		// Defaults to false, so the rating dialog is offered until the user opts out.
		boolean skipRatingRequest = sharedPreferences.getBoolean("skip_rating_request", false);
		return skipRatingRequest;
	}

//	**************************************************
    public static void setWarnAboutRouterAccess (Context context, boolean warnAboutRouterAccess) 
//	**************************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Written false by the negative button of MainActivity's warning dialog.
		editor.putBoolean("warn_about_router_access", warnAboutRouterAccess);
		editor.commit();			
	}
	
//	************************************************
	public static boolean getSkipSpywareInvitation (Context context) 
//	************************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		boolean skipSpywareInvitation = sharedPreferences.getBoolean("skip_invitation_to_spyware_removal", false);
		return skipSpywareInvitation;
	}

//	**************************************************
    public static boolean isConnectToDetectedAddress(Context context)
//	**************************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		// Defaults to true; this flag picks between the detected and manual addresses in both
		// MainActivity and Router.
		return sharedPreferences.getBoolean("connect_to_detected_router_address", true);
	}

//	**************************************************
    public static String getDetectedRouterAddress(Context context)
//	**************************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		// Returns a fixed fallback address if MainActivity has never stored a detected gateway.
		return sharedPreferences.getString ("detected_router_address", "192.168.0.1");
	}

//	**************************************************
    public static String getManualRouterAddress(Context context)
//	**************************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		// No setter for this key appears in this class; Router reads it when the detected-address
		// preference is false.
		return sharedPreferences.getString ("manually_set_router_address", "192.168.0.1");
	}
	
//	**************************************************
    public static boolean getWarnAboutRouterAccess (Context context)
//	**************************************************
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context);
		// Defaults to true, so the warning appears on the first launch.
		return sharedPreferences.getBoolean ("warn_about_router_access", true);		
	}

// *******************
    public Handler handler;
// *******************
    
    
    Runnable csvSuccessRunnable = new Runnable() 
    {
// ********************
		public void run ()
// ********************    					
		{
			showCenteredToast ("WRITING CSV FILE SUCCESSFULLY COMPLETED!", getApplicationContext());
			showCenteredToast ("File Found in Folder:\n\nDownload(s)", getApplicationContext());
		}
	};

    Runnable csvFailureRunnable = new Runnable() 
    {
// ********************
		public void run ()
// ********************    					
		{
			showCenteredToast ("WRITING CSV FILE FAILED!", getApplicationContext());
		}
	};

    Runnable csvNoStorageRunnable = new Runnable() 
    {
// ********************
		public void run ()
// ********************    					
		{
			showCenteredToast ("CANNOT WRITE CSV FILE!\n\nNo External Storage Available(?)", getApplicationContext());			
		}   
	};

//	**************************************
    private boolean adLoaded = false;
//	**************************************
    
//	********************************************************************************
    private boolean trackingEnabled = false;
//	********************************************************************************
    
// ****************************
    private int maxRetries = 10;
// ****************************

// Accepts every preference click.
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener()
    {
// ********************
		public boolean onPreferenceClick (Preference preference)
// ********************
		{
			return true;
		}
	};

// *******************
    @Override
	protected void onCreate(Bundle savedInstanceState)
// *******************
	{
        super.onCreate (savedInstanceState);

        // The content view goes in first, and addPreferencesFromResource then fills the preference
        // list inside that layout.
        setContentView (R.layout.settings_with_ad);
		addPreferencesFromResource (R.layout.settings);
		
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());                

        int launchCount = getLaunchCount(getApplicationContext());
	    // The count is incremented before it is saved, so the first opening stores 1, and the
	    // modulo checks below see the new value.
	    setLaunchCount(getApplicationContext(), ++launchCount);

	    // With the count at 14, only this dialog shows; at 70, both conditions hold, both dialogs
	    // open, and dialog then refers to the second one.
	    if ((launchCount % 7) == 0)
	    {
// Every 7th launch, ask again for rating the app, unless the user chose to skip it.

			if (!Prefs.getSkipRatingRequest(getApplicationContext()))
			{
				showRateDialog ("PLEASE RATE", "If you like this App, PLEASE give it a Rating. A Good Review will encourage us to continue improving this free App.");
			}				        	
	    }

	    if ((launchCount % 10) == 0)
	    {
// Every 10th launch, offer the spyware removal app again, unless the user chose to skip it.

			if (!Prefs.getSkipSpywareInvitation(getApplicationContext()))
			{
				showSpywareDialog(	"IS SOMEONE SPYING ON YOU?", "Are you worried that somebody may have Planted a Spy App on your Device? Then you may also want to have a look at another one of our FREE Apps, \"Anti Spy (SpyWare Removal)\".");
			}
	    }

	    this.adLoaded = false;	        	

        // Instantiate Handler
    	this.handler = new Handler();
	}

//	**************************
	public void onDestroy() 
//	**************************
	{
		// Errors from looking up or destroying the ad are swallowed so that super.onDestroy always
		// runs.
		try
		{
	        AdView adView = (AdView) this.findViewById(R.id.adView);
	        adView.destroy();
		}
		catch (Exception ignore) {}
		
		super.onDestroy();
	}

//	*********************
	protected void onPause() 
//	*********************
	{		
		super.onPause();

		// Cancels the last shown dialog; the exception raised when no dialog was ever shown is
		// swallowed.
		try { dialog.cancel(); } catch (Exception ignore){}

        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.pause();
	}

//	********************
	protected void onResume() 
//	********************    	
	{
		super.onResume();

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.resume();
	}

//	*******************
	@Override
	protected void onStop() 
//	*******************
	{
		super.onStop();
	}
}

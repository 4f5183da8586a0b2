/*
 * Main screen that decides, each time it resumes, whether the router's web page can be opened, and
 * tells the user why not when it can't. onResume runs a chain of checks: Wi-Fi enabled, no up
 * interface named tun0, a usable SSID, and in detected-address mode a non-zero DHCP gateway. It
 * writes the outcome to the status and main text views and to readyToConnect. When ready in
 * detected mode, it stores the gateway in Prefs, where Router reads it. onClick opens Router only
 * while readyToConnect is true and otherwise explains what blocks it; the other two buttons open
 * the help page and the settings screen.
 */
package com.braroto.connecttorouter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener	
{
	Context activityContext;
	private TextView mainTextView;
	private Button leftButton;
	private Button middleButton;
	private Button rightButton;
	private LinearLayout innerFrame;
	
	private String lastRouterAddress = null;
	private String lastGatewayAddress = null;
	private int retryCount = 0;
	
	String defaultRouterAddress = "192.168.100.1";		
	int routerPort = 80;			// *** Not using this yet.
	
	private TextView statusTextView;
	private ImageView iconView;
	
	private Handler handler;
	int timeoutMillis = 10000;      // Currently unused
	/**
	 * The flags and strings from here down are recomputed by onResume and read by onClick and the
	 * text built in onResume, so their values only reflect the most recent resume.
	 */
	private boolean wifiEnabled = false;
	private boolean vpnActive = false;
	private boolean connectedToRouterWifi = false;
	/**
	 * Set as a side effect of isConnectedToWifi, and shown in the main text when the screen is
	 * ready to connect.
	 */
	private String ssid = null;
	private boolean tcpReachable = false;
	private String phoneIpAddress = null;
	private String macAddress = null;
	/**
	 * Phone address with its last octet replaced by 1, filled in by updateNetworkInfo.
	 */
	private String guessedRouterAddress = null;
	private String gatewayAddress = null;
	private boolean readyToConnect = false;

//	*******************
	private String formatIpAddress(int ipAddressInt) 
//	*******************
	{
		// Turns a WifiManager-style int into dotted text via intToBytes; returns null if the
		// conversion throws, so callers must accept a null result.
		String ipAddressString = null;
		byte[] ipAddressBytes = intToBytes(ipAddressInt);

		try{ ipAddressString = InetAddress.getByAddress(ipAddressBytes).getHostAddress(); }
		catch (Exception ignore) { ipAddressString = null; }
		
		return  ipAddressString;
	}

//	**************************
	private  void releaseResources() 
//	**************************
	{
//TODO. STUFF TO RELEASE
	}

//	**************************
	private AlertDialog dialog; 
//	**************************

//	**************************************************
	private void showDialog(String dialogTitle, String dialogMessage) 
//	**************************************************
	{
		// The dialog is cancelable, so a back press or an outside tap closes it without changing
		// any preference.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(dialogMessage);
		builder.setTitle(dialogTitle);
        builder.setCancelable(true);
        // Dismisses only; the warning will show again on the next onCreate.
        builder.setPositiveButton("I understand", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
// Do nothing. Leave this dialog.
        	}
        });
        // Clears the warn_about_router_access preference, so the check in onCreate skips this
        // dialog from then on.
        builder.setNegativeButton("DNSTA", new DialogInterface.OnClickListener() 
        {

//    	****************************************************************
        	public void onClick(DialogInterface dialogInterface, int what)
//    	****************************************************************    	
        	{
// The user has chosen to not see this dialog again.
        		Prefs.setWarnAboutRouterAccess(getApplicationContext(), false);
        	}
        });
        
        builder.create();
        // show() returns the shown dialog, which is kept so onPause can cancel it.
        this.dialog = builder.show();
	}

//	***********************
    private void setupViews() 
//	***********************
    {
		// Must run after setContentView, since every findViewById here returns null before the
		// layout is inflated.
		innerFrame = (LinearLayout)this.findViewById (R.id.mainInnerFrame);
		innerFrame.setBackgroundDrawable (getResources().getDrawable(R.drawable.greytrianglesbackground));

		mainTextView = (TextView)findViewById(R.id.mainTextView);
		mainTextView.setText(this.getResources().getText(R.string.main_text_enabled_));											

		iconView = (ImageView)findViewById(R.id.main_activity_icon);
		iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));

		statusTextView = (TextView)findViewById(R.id.singleLineTextView);
		statusTextView.setTextColor(Color.BLACK);		
    }

// ********************************
    private byte[] intToBytes(final int ipAddressInt)
// ********************************
    {
    	// The int holds the first octet in its lowest byte, so bytes go low to high: the int
    	// 0x04030201 gives {1,2,3,4}, which formats as 1.2.3.4.
    	byte[] ipAddressBytes = new byte[4];
    	ipAddressBytes[3] = (byte)(ipAddressInt >> 24);
    	ipAddressBytes[2] = (byte)(ipAddressInt >> 16);
    	ipAddressBytes[1] = (byte)(ipAddressInt >> 8);
    	ipAddressBytes[0] = (byte)(ipAddressInt);

    	return ipAddressBytes;
    }

// *********************
	private boolean isWifiOn() 
// *********************
	{
		// True only when the Wi-Fi radio is enabled; whether it is joined to a network is checked
		// separately by isConnectedToWifi.
		WifiManager wifi = (WifiManager)getSystemService (Context.WIFI_SERVICE);
		if (!wifi.isWifiEnabled()) return false;
		return true;
	}

// *********************
	private boolean isVpnActive() 
// *********************
	{
	    // Collects the names of interfaces that are up, then reports a VPN only if one of them is
	    // named exactly tun0; VPNs using other interface names are not detected.
	    List<String> interfaces = new ArrayList<String>();
		
	    try 
	    {
	        for (NetworkInterface intf : Collections.list (NetworkInterface.getNetworkInterfaces ())) 
	        {
	            if (intf.isUp()) 
	            {
	                interfaces.add(intf.getName());
	            }
	        }
		    if (interfaces.contains("tun0")) 
		    {
// VPN active.
		    	return true;
		    }
	    } 
	    catch (Exception ex) { return false; }

// Not a formal VPN connection.
	    return false;
	}

// ************************
	private boolean isConnectedToWifi() 
// ************************
	{		
	    // Returns false with ssid untouched when Wi-Fi is off; when it is on, ssid is refreshed to
	    // the current name or cleared to null.
	    WifiManager wifi = (WifiManager)getSystemService (Context.WIFI_SERVICE);		
	    if (wifi.isWifiEnabled()) 
	    {		        
	    	String returnedSsid = wifi.getConnectionInfo().getSSID();
	    	// Rejects a null or empty name and any name containing "unknown", which the system
	    	// reports when no network is joined.
	    	if ((returnedSsid != null) && (returnedSsid.length() >= 1) && (!returnedSsid.equals("")) && (!returnedSsid.contains("unknown"))
	    	   )	    	
	    	{		    		
	    		ssid = returnedSsid;
	    		return true;
			}
	    	
			ssid = null;
	    }			    
	    return false;
	}

// *********************************
	private void updateNetworkInfo()
// *********************************	
	{
	    // Does nothing when Wi-Fi is off, leaving the previous values in place; onResume only
	    // calls it after confirming Wi-Fi is on.
	    WifiManager wifiMan = (WifiManager)getSystemService (Context.WIFI_SERVICE);		
	    if (wifiMan.isWifiEnabled()) 
	    {
// WiFi is on. Get phone address info
		    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		    macAddress = wifiInfo.getMacAddress();
	    	int ipAddressInt = wifiInfo.getIpAddress();
	    	// Gives null if formatting fails, and that null is later shown as is.
	    	phoneIpAddress = formatIpAddress(ipAddressInt);
	    	
	    	byte[] ipAddressBytes = intToBytes(ipAddressInt);
	    	ipAddressBytes[3] = 1;
	    	
	    	try{ guessedRouterAddress = InetAddress.getByAddress(ipAddressBytes).getHostAddress(); }
	    	catch (Exception exception) { guessedRouterAddress = null; }

// Also get Gateway info
		    DhcpInfo dhcpInfo = wifiMan.getDhcpInfo();
		    if (dhcpInfo != null)
		    {   
		    	int gatewayAddressInt = dhcpInfo.gateway;
		    	// Any gateway int but 0 (unavailable) is formatted. A null DhcpInfo or 0 falls
		    	// through and clears gatewayAddress, which onResume reads as not ready.
		    	if (gatewayAddressInt != 0)
		    	{
		    		gatewayAddress = formatIpAddress(gatewayAddressInt);
		    		return;
		    	}
		   }
			gatewayAddress = null;
	    }
	}

// ******************************************
	public void showToast (CharSequence message)
// ******************************************
	{
		Toast toast = Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

    private Runnable finishRunnable = new Runnable() 
    {
// ********************
		public void run ()
// ********************
		{
			finish();
		}
	};

    Runnable reachableRunnable = new Runnable() 
    {
// ********************
		public void run ()
// ********************
		{
			showToast ("Device reachable by TCP ");
		}
	};

    Runnable unreachableRunnable = new Runnable() 
    {
// ********************
		public void run ()
// ********************
		{
			showToast ("Device NOT reachable by TCP ");
		}
	};

    
// *****************************
    @Override	    
	public void onClick (View view) 
// *****************************
    {
    	Intent launchIntent;

		// launchIntent is assigned on every path that reaches startActivity; every other path
		// returns early.
		switch (view.getId())
		{
			case R.id.middle_button:
			{
				launchIntent = new Intent (this, HelpHtml.class);
				break;
			}
			
			case R.id.right_button:
			{
				launchIntent = new Intent (this, Prefs.class);
				break;
			}
			
			case R.id.left_button:
			{
				// readyToConnect is only set by onResume, so a press reflects the state as of the
				// last resume.
				if (readyToConnect)
				{
					String message;
					if (Prefs.isConnectToDetectedAddress(this))
						message = "Connecting to Router using Detected IP Address.";
					else
						message = "Connecting to Router using Optional Manually Set IP Address.";
					
					showToast(message);
					
	// Connect to router's web site.
	    	    	launchIntent = new Intent (this, Router.class);
				}
				else
				{
					String message;
					// Reasons are checked in priority order: Wi-Fi off first, then an active VPN,
					// then a generic message covering no SSID or no gateway.
					if (!wifiEnabled)
					{
						message = "Cannot Connect to Router before you turn the WiFi ON.";
					}
					else
						if (vpnActive)
							message = "Unable to Connect to Router due to Active VPN Connection.";
						else
							message = "ERROR!. Cannot Connect to Router yet.";						

					showToast(message);
					return;
				}
				break;
			}
			
			// Clicks from any other view are ignored.
			default:
			{
				return;
			}			
		}


		this.startActivity (launchIntent);			
    }
	
// *******************
	@Override
	protected void onCreate(Bundle savedInstanceState) 
// *******************
	{	
		super.onCreate(savedInstanceState);
		
		activityContext = this;

		// The layout must be set before the button lookups and setupViews below.
		setContentView(R.layout.activity_main_1);
		
		leftButton = (Button)findViewById(R.id.left_button);
		middleButton = (Button)findViewById(R.id.middle_button);
		rightButton = (Button)findViewById(R.id.right_button);
		
		leftButton.setOnClickListener(this);
		middleButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		
		// setupViews sets the main text to the enabled message, which onResume then overwrites
		// with the result of its checks.
		this.setupViews();
		leftButton.setText ("CONNECT");		
        middleButton.setText("FAQs");
		rightButton.setText ("SETTINGS");		
		
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        
// Instantiate Handler        
    	handler = new Handler();
    	
// Show warning about maybe NOT being able to access the router via the connected WiFi router if the user has not chosen to skip the warning.
		if (Prefs.getWarnAboutRouterAccess(this))
		{			
			// Shown on each creation while getWarnAboutRouterAccess is true, which is its default
			// until the user picks the negative button.
			this.showDialog(	"PLEASE NOTE:",
					   "Even though this App can normally be used to Connect to your own WiFi Router, many Public WiFi Spots have blocked Wireless Access to the Router on their WiFi System."																			

								);	        			
		}				
	}

// **************************
	public void onDestroy() 
// **************************
	{
		// Any exception from looking up or destroying the ad is swallowed so that super.onDestroy
		// always runs.
		try
		{
			AdView adView = (AdView) this.findViewById(R.id.adView);
	        adView.destroy();
		}
		catch (Exception ignore){ }

		releaseResources();
		super.onDestroy();
	}

// **********************
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
// **********************
	{
		// Returning true makes the inflated menu visible.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

// **********************
	@Override 
	public boolean onOptionsItemSelected (MenuItem item)
// **********************
	{ 
		switch (item.getItemId())
		{
			// Opens the same settings screen as the right-hand button.
			case R.id.action_settings: 
			{
				startActivity (new Intent (this, Prefs.class));
				return true;
			} 	
		}
		// Unhandled items return false so the default handling applies.
		return false;
	} 

// *********************
	protected void onPause() 
// *********************
	{		
		super.onPause();
		
		// dialog is null until showDialog has run, and the resulting exception is swallowed along
		// with any other.
		try { dialog.cancel(); } catch (Exception ignore){}
		
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.pause();
	}
	
// ********************
	protected void onResume() 
// ********************	
	{
		super.onResume();
		
        AdView adView = (AdView) this.findViewById(R.id.adView);
        adView.resume();

        // Cleared first so that no earlier true value survives a failed check below.
        readyToConnect = false;
        
//	Check if WiFi is on
        if (isWifiOn())
        {
        	wifiEnabled = true;
        }
        else
        {
        	wifiEnabled = false;
        	connectedToRouterWifi = false;
    		// When Wi-Fi is off, neither the VPN nor the SSID check runs, and the texts set here
    		// stay on screen.
    		statusTextView.setText (this.getResources().getText (R.string.connect_to_router_wifi_is_off));
			mainTextView.setText (this.getResources().getText (R.string.main_text_wifi_is_off));		
        }

// Is WiFi connected to Router?        	
        
// Or is a VPN active? If WiFi is on (and therefore a VPN may be tunneling through WiFi)
        if (wifiEnabled)
        {
			// The VPN check only matters with Wi-Fi on; when Wi-Fi is off, vpnActive keeps its
			// previous value.
			if (isVpnActive())
			{
        		vpnActive = true;
        		connectedToRouterWifi = false;
				statusTextView.setText (this.getResources().getText (R.string.connect_to_router_vpn_connection_is_active));
				mainTextView.setText (this.getResources().getText (R.string.main_text_vpn_connection_is_active));		
			}		
			else
			{
        		vpnActive = false;
			}		        	
        }

    	// An active VPN skips the SSID check, so connectedToRouterWifi stays false and the VPN
    	// texts remain.
    	if (wifiEnabled && !vpnActive)
    	{
    		if (isConnectedToWifi())
    		{
				connectedToRouterWifi = true;
			}
        	else
        	{
        		connectedToRouterWifi = false;
        		statusTextView.setText (this.getResources().getText (R.string.connect_to_router_wifi_not_connected_to_router));
				mainTextView.setText (this.getResources().getText (R.string.main_text_wifi_not_connected_to_router));		
        	}
    	}
    	
    	// Reached only when Wi-Fi is on, no VPN was found and a usable SSID was read.
    	if (wifiEnabled && connectedToRouterWifi)
    	{
// Then we may be ready to connect to the router, but we still need to get the router's IP address.
    		
// Update all fields about the phone's and possibly router's info.	
    		this.updateNetworkInfo();

	    	// Defaults to true, so detected mode is used unless the preference was changed.
	    	if (Prefs.isConnectToDetectedAddress(this))
	    	{
    			// A null gateway means updateNetworkInfo found no DHCP info or a zero gateway.
    			if (gatewayAddress == null)
    			{
    				readyToConnect = false;
    				statusTextView.setText (this.getResources().getText(R.string.connect_to_router_not_ready_to_connect));
    				mainTextView.setText(this.getResources().getText(R.string.main_text_not_ready_to_connect));
    			}
    			else
    			{
    				readyToConnect = true;
    				// Router reads this stored value when it opens, so it must be written before
    				// the CONNECT button can launch Router.
    				Prefs.setDetectedRouterAddress(this, gatewayAddress);
    				
    				statusTextView.setText (this.getResources().getText(R.string.connect_to_router_ready_to_connect));
    				mainTextView.setText(	new StringBuilder()
    											.append("You are on WiFi Network:\n\n")
    											.append(ssid)
    											.append("\n\nConnect to Router on Detected IP Address by Clicking on the CONNECT Button below")
    											.toString());
    			}
	    	}
	    	else
	    	{
// Use Optional IP Address
    			readyToConnect = true;
	    		// Manual mode is marked ready without any gateway check, because Router will load
	    		// the manually set address instead.
	    		statusTextView.setText (this.getResources().getText(R.string.connect_to_router_ready_to_connect));
				mainTextView.setText(	new StringBuilder()
											.append("You are on WiFi Network:\n\n")
											.append(ssid)
											.append("\n\nConnect to Router On Optional IP Address by Clicking on the CONNECT Button below")
											.toString());
	    	}    				    	    				
    	}    	
    }

// *******************
	@Override
	protected void onStart() 
// *******************
	{
		super.onStart();
	}

// *******************
	@Override
	protected void onStop() 
// *******************
	{
		super.onStop();
	}	
}

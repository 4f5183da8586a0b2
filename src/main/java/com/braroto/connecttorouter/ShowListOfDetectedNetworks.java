/*
 * Gathers the current Wi-Fi connection and DHCP details from WifiManager once, when the activity
 * is created, and shows them as a labelled text report above a banner ad. updateNetworkInfo fills
 * the string fields, and onCreate reads them afterwards, so it must run before the report is
 * built; any field still null is shown as "Unknown". Addresses arrive from WifiManager as ints and
 * pass through intToIpAddress and intToBytes to become dotted strings. The ad view is paused,
 * resumed and destroyed in step with the activity lifecycle.
 */
package com.braroto.connecttorouter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.net.InetAddress;

public class ShowListOfDetectedNetworks extends Activity {

	
	/**
	 * Stays false until updateNetworkInfo runs; onCreate uses it to choose between the short "WiFi
	 * is OFF" report and the full list.
	 */
	private boolean wifiEnabled = false;
	private String ownIpAddress = null;
	private String macAddress = null;
	private String gatewayAddress = null;
	private String ssid = null;
	private String serverAddress = null;
	private String dns1Address = null;
	private String dns2Address = null;
	private String dhcpIpAddress=null;
	private String netmaskAddress=null;
	TextView listText;
    private AlertDialog alertDialog;
	
	private String intToIpAddress(int i) {

		// The four bytes from intToBytes give InetAddress an IPv4 address, and getHostAddress
		// turns it into dotted text.
		byte[] b = intToBytes(i);
		try {
			InetAddress ia = InetAddress.getByAddress(b);
			return ia.getHostAddress();
		} catch (Exception e) {
		}
		// Reached only when the conversion throws, so callers treat null the same way as a missing
		// value and show "Unknown".
		return null;

	}
	
	private void updateNetworkInfo() {
		final WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	
		
		wifiEnabled = wifiMgr.isWifiEnabled();
		if (!wifiEnabled) {
			// Returning here leaves every address field as it was, which is null on the first call
			// from onCreate.
			return;
		}

		
		final WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
		if (wifiInfo == null) {
			macAddress = null;
			ownIpAddress = null;
			ssid = null;
			return;
		}

		macAddress = wifiInfo.getMacAddress();
		
		// The int is converted in the same way as the DHCP values below.
		ownIpAddress = intToIpAddress(wifiInfo.getIpAddress());
		
		ssid = wifiInfo.getSSID();
		
		// DHCP values are read separately from the connection info, and each one is cleared to
		// null when unavailable, which WifiManager gives as 0.
		final DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
		if (dhcpInfo == null) {
			gatewayAddress = null;
			serverAddress = null;
			dns1Address = null;
			dns2Address = null;
			dhcpIpAddress=null;
			netmaskAddress=null;
			
		} else {
			if (dhcpInfo.gateway==0) {
				gatewayAddress = null;
			} else {
				gatewayAddress = intToIpAddress(dhcpInfo.gateway);
			}
			if (dhcpInfo.serverAddress==0) {
				serverAddress = null;
			} else {
				serverAddress = intToIpAddress(dhcpInfo.serverAddress);
			}
			if (dhcpInfo.dns1==0) {
				dns1Address = null;
			} else {
				dns1Address = intToIpAddress(dhcpInfo.dns1);
			}
			if (dhcpInfo.dns2==0) {
				dns2Address = null;
			} else {
				dns2Address = intToIpAddress(dhcpInfo.dns2);
			}
			
			if (dhcpInfo.ipAddress==0) {
				dhcpIpAddress = null;
			} else {
				dhcpIpAddress = intToIpAddress(dhcpInfo.ipAddress);
			}
			
			if (dhcpInfo.netmask==0) {
				netmaskAddress = null;
			} else {
				netmaskAddress = intToIpAddress(dhcpInfo.netmask);
			}
			
		}
	}


	// Little-endian int (as returned by WifiManager) to IPv4 address bytes
	private byte[] intToBytes(int i) {
		byte[] b = new byte[4];
		b[3] = (byte) (i >> 24);
		b[2] = (byte) (i >> 16);
		b[1] = (byte) (i >> 8);
		b[0] = (byte) i;
		return b;
	}

    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_list_of_detected_networks);
		
		 String text;
		 
		 listText = (TextView) findViewById(R.id.list_text);

		
		
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		    .build();
		adView.loadAd(adRequest);
	    
		// Must run before the text is built, because the report reads the fields this call fills.
		updateNetworkInfo();
		
		
		
		
	
	    
	   // A missing value gets "Unknown" in each line below, so every label appears whether or not
	   // data was found.
	   if (wifiEnabled==false){
		   text="\nNETWORK INFO:\n"+ "\n\nWiFi is OFF";
		   
	   } else
	   {
		   text = "\nNETWORK INFO:\n";
		   
		   if (ssid==null) {
			   text=text+"\n\nSSID            : "+ "Unknown";
		   } else{
			   text=text+"\n\nSSID            : "+ ssid;
		   }
		   
		   if (ownIpAddress==null) {
			   text=text+"\n\nOwn IP  Address : "+ "Unknown";
		   }else {
			   text=text+"\n\nOwn IP  Address : "+ ownIpAddress; 
		   }
		   
		   if (macAddress==null) {
			   text=text+"\n\nOwn Mac Address : "+ "Unknown";
		   } else{
			   text=text+"\n\nOwn Mac Address : "+ macAddress; 
		   }
		   
		   if (gatewayAddress==null) {
			   text=text+"\n\nGateway Address : "+ "Unknown";
		   } else{
			   text=text+"\n\nGateway Address : "+ gatewayAddress; 
		   }
		   
		   if (serverAddress==null) {
			   text=text+"\n\nServer  Address : "+ "Unknown";
		   } else{
			   text=text+"\n\nServer  Address : "+ serverAddress; 
		   }
		   
		   if (netmaskAddress==null) {
			   text=text+"\n\nNetmask         : "+ "Unknown";
		   } else{
			   text=text+"\n\nNetmask         : "+ netmaskAddress; 
		   }
		   
		   if (dns1Address==null) {
			   text=text+"\n\nDNS1            : "+ "Unknown";
		   } else{
			   text=text+"\n\nDNS1            : "+ dns1Address; 
		   }
		   
		   if (dns2Address==null) {
			   text=text+"\n\nDNS2            : "+ "Unknown";
		   } else{
			   text=text+"\n\nDNS2            : "+ dns2Address; 
		   }
		   
		   
		   
		   
	   }
	  
		
		// The report is built once here; it is not refreshed if the connection changes while the
		// activity is open.
		listText.setText(text);
		
	}
	
	@Override
	public void onDestroy() {
		
		AdView adView = (AdView) findViewById(R.id.adView);
		// The ad is destroyed before super.onDestroy so that its resources are released while the
		// view still exists.
		adView.destroy();
	
		super.onDestroy();
	}

	
	@Override
	public void onPause() {
	
		// Any exception from cancelling the dialog, such as one caused by a null field, is ignored
		// so that the ad pause and super.onPause still run.
		try
	     {
	       alertDialog.cancel();
	     }
	     catch (Exception e)
	     {
	     }
		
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

/*
 * Runs a background thread that sends one HTTP GET at a time to a server script and passes the
 * reply's key/value pairs to SpaceGame.applyServerValue. Request methods called on the game thread
 * only fill the volatile scriptPath and queryParams through sendRequest and set
 * game.requestPending. run polls every 10 ms, copies a waiting request into lastPath and
 * lastParams, clears the slot and performs the request. requery resends the last request until
 * retryCount reaches maxRetries, then switches the game to offline play, and resetState clears the
 * counters. connect must be called first: it loads saved stars and repair time, chooses offline
 * play when no network is available, and otherwise starts the thread and registers or greets the
 * user. The class also receives in-app billing SKU details and turns them into store offer
 * buttons.
 */
package com.velriza.armada.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.SkuDetails;
import com.velriza.armada.engine.CombatShip;
import com.velriza.armada.entity.Module;
import com.velriza.armada.entity.Weapon;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;

public final class ServerConnection extends Thread implements IabHelper.QueryInventoryFinishedListener{

	/**
	 * Default server root; run uses the "armada.server" system property instead when it is set.
	 */
	private static String baseUrl = "https://203.0.113.1/space/";
	
	private String userId;
	/**
	 * Marked volatile because the game thread writes these fields while the connection thread
	 * reads and clears them.
	 */
	private volatile String scriptPath, queryParams, lastParams, lastPath;
	
	/**
	 * Set to timeoutSeconds * 1000, that is 10000, each time a request is sent, and zeroed by
	 * resetState.
	 */
	int timeout;
	private int timeoutSeconds = 10;
	
	private int attempts, maxRetries = 3, appVersion;
	int retryCount;
	
	private String deviceModel, osVersion, country;
	
	
	private SpaceGame game;
	
	/**
	 * Maps each SKU id to its details, in insertion order, which sets both the query order and the
	 * offer button order. Values stay null until an inventory query fills them.
	 */
	LinkedHashMap skuDetails;
	
	public ServerConnection(SpaceGame game)
	{
		this.game = game;
		skuDetails = new LinkedHashMap();
		skuDetails.put("repair_10", null);
		skuDetails.put("repair_all", null);
		skuDetails.put("credits_small", null);
		skuDetails.put("credits_medium", null);
		skuDetails.put("credits_big", null);
		skuDetails.put("credits_large", null);		
	}
	
	private void sendRequest(String path, String params)
	{
		if(game.offline)
			Log.w("query", "Offline!");
		else
		{
			// There is a single request slot, so a request that has not yet been sent is
			// overwritten here and only a log entry is written.
			if(queryParams != null && !queryParams.isEmpty() )
			{
				Log.e("query", "QUERY ALREADY SET! NEW QUERY WILL BE LOST!!");
			}
			game.requestPending = true;
			queryParams = params;
			scriptPath = path;
			// Any path containing "buy" gets one try, so the first requery switches to offline
			// play instead of resending a purchase; other requests get three tries.
			if(path.contains("buy"))
				maxRetries = 1;
			else
				maxRetries = 3;
		}
	}
	
	/**
	 * Returns true if either the mobile or the wifi network is connected; any exception counts as
	 * no network.
	 */
	private static boolean isNetworkAvailable() {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) SpaceGame.getInstance().spaceActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
                result = true;
            } else {
                NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                }
            }
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	result = false;
        }
        return result;
    }

	
	public final void connect()
	{
		retryCount = 0;
		attempts = 0;
		lastPath = "";
		lastParams = "";
		PlayerStats prof = game.profile;
	    String path = SpaceActivity.appContext.getFilesDir() + "/space_stars.dat";
	    
		File saveFile = new File(path);
		
		// The stars file holds one integer line; a missing, unreadable or malformed value leaves
		// stars unchanged.
		if (saveFile.exists())
		{
			try (BufferedReader br = new BufferedReader(new FileReader(saveFile))) {
				 prof.stars = Integer.parseInt(br.readLine());
			 } catch (IOException | NumberFormatException e) {
				 Log.e("retrieveStars", e.getMessage());
				 
			 }
		}
		if(! isNetworkAvailable())
		{

			game.playOffline();
		}
		else
		{
			// The thread is started only once. Later connect calls skip registration and the
			// greeting but still reset the mission timer below.
			if(!isAlive())
			{				
				
				this.start();
				if(game.isFirstRun())
				{
				    // On first run a random UUID becomes the user id, is saved to the user id file
				    // and is sent to newuser.php with a default name.
				    userId = UUID.randomUUID().toString();
				    
				    String saveFilePath = SpaceGame.getUserIdPath();
				    File saveDataFile = new File(saveFilePath);
					
				    try (FileWriter fw = new FileWriter(saveDataFile)) {
				        String line = userId;
				        line = line + System.getProperty("line.separator");
				        fw.write(line, 0, userId.length());
				    } catch (IOException e1) {
				        Log.e("com", e1.getMessage());
				    }
				    
				    try {
						// getUserId returns the userId cached just above, so the file is not read
						// back here.
						sendRequest("newuser.php", "uid=" + getUserId() + "&name=" + URLEncoder.encode("Pilot", "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				else
				{
					sendRequest("hello.php" , "uid=" + getUserId());
					PlayerStats repairProfile = game.profile;
				    String userPath = SpaceActivity.appContext.getFilesDir() + "/space_user.dat";
				    
					File userFile = new File(userPath);
					
					if (userFile.exists())
					{
						try (BufferedReader br = new BufferedReader(new FileReader(userFile))) {
							 String line = br.readLine();
							 if(line != null)
							 {
								 repairProfile.repairTime = Long.parseLong(line);
							    // A stored repair time that has already passed, or lies 3600000 ms
							    // or more ahead, is reset to 0; a time 20 minutes ahead is kept.
							    if((repairProfile.repairTime <= System.currentTimeMillis()) || ((repairProfile.repairTime - System.currentTimeMillis()) >= (60 * 60 * 1000)))
								     repairProfile.repairTime = 0; 
							 }
						 } catch (IOException | NumberFormatException e) {
							 Log.e("retrieveInstaRepairs", e.getMessage());
							 
						 }
					}
					
				}
			}
			// Random value from 3000 up to, but not including, 5000.
			game.missionTimeLeft = (int) (3000 + (Math.random() * 2000));
		}	
	}
	
	public final void buyItem(int itemId)
	{
		sendRequest("buyitem.php", "uid=" + getUserId() + "&id=" + (itemId));
	}
	
	public final void sendMissionEnd(int result, int missionTime, int kills, int bigKills, int shotsFired, int shotsHit, String weaponModel, int extraCredits)
	{
		sendRequest("missionend.php", "uid=" + getUserId() + "&ind=" + game.missionIndex + "&r=" + result + "&e=" + missionTime + "&kills=" + kills + "&bigkills=" + bigKills + "&shotsfired=" + shotsFired + "&shotshit=" + shotsHit + "&wm=" + weaponModel + "&extracred=" + extraCredits);
	}
	
	public final void updateShip(int index, CombatShip ship)
	{
		// Nothing is sent unless game.canFly() is true.
		if(game.canFly())
		{
			int h, s, b;
			int[] w, m;
			
			h = ship.getSpec().getId();
			s = ship.getShield() != null ? ship.getShield().getId() : 0;
			b = ship.getBooster() != null ? ship.getBooster().getId() : 0;
			// Six weapon slots and five subsystem slots are always sent, and empty slots go out as
			// id 0. A ship with more entries than this would throw ArrayIndexOutOfBoundsException
			// in the loops.
			w = new int[6];
			Weapon[] weapons = ship.getWeapons();
			if(weapons != null)
				for(int i=0; i<weapons.length; i++)
					w[i] = ship.getWeapon(i) != null ? ship.getWeapon(i).getId() : 0;
			m = new int[5];
			Module[] subsystems = ship.getSubsystems();
			if(subsystems != null)
				for(int i=0; i<subsystems.length; i++)
					m[i] = ship.getSubsystem(i) != null ? ship.getSubsystem(i).getId() : 0;
			
	
			try {
				sendRequest("updateship.php", "uid=" + getUserId() + "&ind=" + index  + "&ismain=" + (index == game.mainShipIndex ? "1" : "0") + "&name=" + URLEncoder.encode(ship.getDisplayName(), "UTF-8") + "&h=" + h + "&s=" + s + "&b=" + b + "&g1=" + w[0] + "&g2=" + w[1] + "&g3=" + w[2] + "&g4=" + w[3] + "&g5=" + w[4] + "&g6=" + w[5] + "&m1=" + m[0] + "&m2=" + m[1] + "&m3=" + m[2] + "&m4=" + m[3] + "&m5=" + m[4]);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onQueryInventoryFinished(final IabResult result,final Inventory v) {
		
		// On success, every listed SKU's details are stored and an offer button is added for each
		// one that is non-null; a failure is only logged.
		if(result.b())
		{
			String currency;
			for (Iterator it = skuDetails.keySet().iterator(); it.hasNext();)
			{
				String d = (String) it.next();
				skuDetails.put(d, v.a(d));
				SkuDetails det = (SkuDetails) skuDetails.get(d);
				if(det != null)
				{
					currency = "";
					// The currency code is chosen from a symbol found in b(); any other symbol
					// leaves the code empty.
					if(det.b().contains("€"))
						currency = "EUR";
					else if(det.b().contains("$"))
						currency = "USD";
					else if(det.b().contains("¥"))
						currency = "JPY";
					else if(det.b().contains("£"))
						currency = "GBP";
					
					// The label joins c() and d() with line breaks, then the currency code and b()
					// with its first two characters dropped.
					game.ui.addOfferButton(det.c() + "\n\n" + det.d() + "\n " + currency + " " + det.b().substring(2)); 					
				}
			}
		}
		else
		{
			// handle failure
			Log.e("iab", "QueryInventory failed");
		}
	}
	
	public final void changeUsername(String name)
	{
		try {
			sendRequest("changeusername.php", "uid=" + getUserId() + "&name=" + URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
	}
	
	public final void resetState()
	{
		retryCount = 0;
		attempts = 0;
		lastPath = "";
		lastParams = "";
		
		timeout = 0;
		game.requestPending = false;		
	}
	
	public final void requery()
	{
		// attempts counts every retry without limit. With maxRetries 3, the first two calls resend
		// and the third goes offline; with maxRetries 1, the first call goes offline.
		attempts++;		
		retryCount++;
	
		if(retryCount == maxRetries)
		{
			game.playOffline();
		}
		else
		{
			queryParams = lastParams;
			scriptPath = lastPath;
		}
		
		Log.d("comm", "reQuery");		
	}
	
	public final String getUserId()
	{
		// The id is cached after the first successful read. If the file is missing the method
		// returns null, and callers then build "uid=null" into their query.
		String res = null;
		if(userId != null)
			res = userId;
		else
		{
			try
			{
				String saveFilePath = SpaceGame.getUserIdPath();
				
				File saveDataFile = new File(saveFilePath);
				FileReader fr = new FileReader(saveDataFile);
				BufferedReader br = new BufferedReader(fr);
				userId = br.readLine();
				br.close();
				res = userId;
			}catch (FileNotFoundException e)
			{
				Log.e("com", e.getMessage());
			}catch (IOException e)
			{
				Log.e("com", e.getMessage());
			}
		}
		return res;		
	}
	
	public final void requestMission()
	{
		game.missionTimeLeft = 0;
		// Resets both offer slots to x -1 and type 0 and sets awaitingOffers before the request is
		// queued.
		game.missionXs[0] = game.missionXs[1] = -1;
		game.missionTypes[0] = game.missionTypes[1] = 0;
		game.awaitingOffers = true;
		sendRequest("mission.php","uid=" + getUserId());
	}
	
	public final void updateUser()
	{
		sendRequest("updateuser.php", "uid=" + getUserId() + "&c=" + game.profile.getCredits() + "&e=" + game.profile.getExperience() + "&r=" + game.profile.getRepairs());
	}
	
	public final void consumeRepair()
	{
		sendRequest("consumerepair.php", "uid=" + getUserId());
	}
	public final void finish()
	{
		sendRequest("finish.php", "uid=" + getUserId());
	}
	
	public final void querySkus()
	{
		// Copies the SKU ids in map order and passes this object as the listener, so the result
		// arrives in onQueryInventoryFinished.
		List skuList = new ArrayList<String>();
		skuList.addAll(skuDetails.keySet());
		Log.d("iab", "Querying SKUs");
		game.spaceActivity.billingHelper.a(skuList, this);	
		
	}
	
	@Override
	public final void run()
	{
		
	try {
		// Device details are collected once when the thread starts; the version code falls back to
		// 0 if the package lookup fails.
		appVersion = SpaceActivity.appContext.getPackageManager().getPackageInfo(SpaceActivity.appContext.getPackageName(), 0).versionCode;
	} catch (PackageManager.NameNotFoundException e) {
		appVersion = 0;
	}
	country = Locale.getDefault().getCountry();
	deviceModel = android.os.Build.MODEL.replace(" ", "_");
	osVersion = android.os.Build.VERSION.RELEASE;
	
	int bufferSize = 16384;
	StringBuilder sb = new StringBuilder(bufferSize);				

    while (true) {
    	
    	// While the slot is null or empty the thread sleeps 10 ms and checks again.
    	if(scriptPath == null || scriptPath.length() <= 0)
    	{ 
    		try {
				sleep(10);
			} catch (InterruptedException e) {
			}
    		continue;
    	}
    		

		URL url = null;
		try {
			// The query string is appended only when parameters are non-empty.
			url = new URL(System.getProperty("armada.server", baseUrl) + scriptPath + (queryParams != null && queryParams.length() > 0 ? "?" + queryParams : ""));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// A malformed URL, or a connection that cannot be opened, breaks the loop, so the
			// thread stops and sends no further requests.
			break;
		}

		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection)url.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
			break;
		}

		timeout = timeoutSeconds * 1000;
		// The request is saved before the slot is cleared, so requery can restore it and
		// sendRequest can fill the slot again.
		lastParams = queryParams;
		lastPath = scriptPath;
		queryParams = "";
		scriptPath = "";

    	try {
        
      	  InputStream in = new BufferedInputStream(urlConnection.getInputStream());        	  
		  try {
			  sleep(100);
		  } catch (InterruptedException e) {
		  }
      	  // The response is read in 4096-byte chunks into the reused builder. delete(0,
      	  // bufferSize) clamps its end to the current length, which empties the builder.
      	  byte[] chunk = new byte[bufferSize/4];
      	  sb.delete(0, bufferSize);
      	  int read;
      	  // the response is a "/"-separated list of key/value pairs
      	  do
      	  {
	      	  read = in.read(chunk);	      	  
	      	  if(read > 0)
	      		  sb.append(new String(chunk, 0, read));
		  }
		  while (read >= 0);
		  in.close();
		  String reply = new String(sb);
		  reply = reply.trim();
		  // A reply "credits/120/rank/3" yields the pairs (credits, 120) and (rank, 3); an odd
		  // trailing element is skipped by the j < length - 1 bound.
		  String[] parts = reply.split("/");
		 
		  for(int j=0; j<parts.length-1; j+=2) {
			  game.applyServerValue(parts[j], parts[j+1]);
		  }
		  
		} catch (ClientProtocolException e) {
			// Read errors are printed and the loop continues; lastPath and lastParams still hold
			// the request for requery.
			e.printStackTrace();
		}  catch (IOException e) {
			e.printStackTrace();
		}	    
	}
	}	
	
}

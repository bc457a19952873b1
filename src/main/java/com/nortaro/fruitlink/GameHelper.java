/*
 * Android-side helper that keeps a persistent random user name, downloads level files, sends
 * result statistics, scales views and performs plain HTTP GETs. The constructor loads or creates
 * the user name and picks the version code. updateLevel periodically stores level XML files and
 * the server's VersionCode; a GameHelper built later sees that higher code, clears bAsset, and
 * readUpdateLevel then serves those files. updateLevel and submitWin return early without a
 * network and print, then swallow, any exception.
 */
package com.nortaro.fruitlink;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class GameHelper {
	private static String character = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static int GAME_ID = 3;
	private final String GAME_URL = System.getProperty("fruitlink.game_url", "http://game.example/");
	private static int UPDATE_DAY = 5;
	
	public static float displayScale = 0;
	
	private String userName = "";
	private Crypto crypto = null;
	private int versionCode = 1;
	private boolean bAsset = true; 
	/**
	 * Reads the Update preferences, the same file that holds userName, VersionCode and LastUpdate
	 * for updateLevel.
	 */
	public GameHelper(Context activity){
		crypto = new Crypto();
		SharedPreferences prefs = activity.getSharedPreferences("Update", Context.MODE_PRIVATE);
		userName = prefs.getString("userName", "");
		// On first run a random 15-character name is generated and committed, so later runs reuse
		// the same identity.
		if(userName.equals("")){
			userName = randomString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("userName", userName);
			editor.commit();
		}
		
		versionCode = Integer.parseInt(activity.getString(R.string.game_code));
		
		bAsset = true;
		// A stored VersionCode above the bundled game_code means newer levels were downloaded, so
		// they replace the bundled ones. Otherwise bAsset stays true and readUpdateLevel returns
		// an empty string.
		if(prefs.getInt("VersionCode", 1) > versionCode ){
			versionCode = prefs.getInt("VersionCode", 1);
			bAsset = false;
		}
	}
	
	public static String randomString(){
		Random generator = new Random();
		StringBuilder randomStringBuilder = new StringBuilder();
		int randomLength = 15;
		for (int i = 0; i < randomLength; i++) {
			char tempChar = character.charAt(generator.nextInt(62));
			randomStringBuilder.append(tempChar);
		}
		return randomStringBuilder.toString();
	}
	
	/**
	* This function check has the device any Network or Wifi
	* @return true when the device at least has one of them; otherwise false
	*/
	public static boolean isHaveNetwork(Context activity){
		ConnectivityManager connMgr = (ConnectivityManager) 
				activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	public void updateLevel(Context activity)
	{
		if (!isHaveNetwork(activity)) return;
		SharedPreferences prefs = activity.getSharedPreferences("Update", Context.MODE_PRIVATE);
		long lastUpdate = prefs.getLong("LastUpdate", 0);
		// UPDATE_DAY days in milliseconds is 5 * 86,400,000 = 432,000,000, which still fits in an
		// int. LastUpdate defaults to 0, so the first check passes.
		if(System.currentTimeMillis() >= (lastUpdate + UPDATE_DAY*24*60*60*1000)){
			System.out.println("Update level");
			// The info value 'GAME_ID||versionCode' goes through crypto.encryptAsBase64 and is
			// URL-encoded, because Base64 text can contain + / =.
			String link = new String(GAME_ID + "||" + versionCode);
			try {
				link = crypto.encryptAsBase64(link.getBytes("ASCII"));
				link = GAME_URL + "Update.aspx?info=" + URLEncoder.encode(link, "UTF-8");
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(1500);
				conn.setConnectTimeout(2000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				
				if(conn.getResponseCode() == 200){
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuffer content = new StringBuffer();
					String inputLine;	
					while((inputLine = in.readLine()) != null) {
						content.append(inputLine);
					}
					in.close();
					
					// The expected body is a version code followed by '###'-separated
					// 'name@@@content' entries. For example, '7###Level3.xml@@@<xml>' sets
					// versionCode to 7 and writes Level3.xml. readLine drops line breaks, so the
					// saved content has none.
					String[] arrTemp = content.toString().split("###");
					if(arrTemp.length > 1){
						versionCode = Integer.parseInt(arrTemp[0]);
						for(int i=1; i < arrTemp.length; i++){
							String[] arFile = arrTemp[i].split("@@@");
							if(arFile.length == 2 && isLevelFileName(arFile[0])){
								FileOutputStream outputStream = activity.openFileOutput(arFile[0], Context.MODE_PRIVATE);
								outputStream.write(arFile[1].getBytes());
								outputStream.close();
							}
						}
					}
					// LastUpdate is stamped on any 200 response, even one with no entries, so the
					// next fetch waits a full interval. Non-200 or failed requests leave
					// LastUpdate unchanged, and the next call retries.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("LastUpdate", System.currentTimeMillis());
					editor.putInt("VersionCode", versionCode);					
					editor.commit();				
				}

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean isLevelFileName(String name){
		return name != null && name.matches("Level\\d+\\.xml");
	}
	
	/**
	 * Returns the downloaded level text with line breaks removed. It returns an empty string when
	 * bundled levels are in use, when the file is absent, or when reading fails.
	 */
	public String readUpdateLevel(Context activity, int level){
		if(!bAsset) {
			String fileName = "Level" + level + ".xml";
			File file = activity.getFileStreamPath(fileName);
			if(file.exists()){
				try {
					FileInputStream inputStream = activity.openFileInput(fileName);
					BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
					    total.append(line);
					}
					r.close();
					inputStream.close();
					
					return total.toString();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	
	public void submitWin(Context activity ,int level, int mode, int score, int fail){
		if (!isHaveNetwork(activity)) return;
		// Fields are joined with '||' in this fixed order, then encoded the same way as
		// updateLevel's info.
		String link = new String(GAME_ID + "||" + level + "||" + userName + "||" + mode + "||" + score + "||" + fail + "||" + versionCode);
		try {
			link = crypto.encryptAsBase64(link.getBytes("ASCII"));
														    
			link = GAME_URL + "StatisticS.aspx?info=" + URLEncoder.encode(link, "UTF-8");
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
							    
			// Reading the response code completes the request; the body is never read.
			conn.getResponseCode();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	} // End  function submitWin
    
	/**
	 * Each view gets a new LinearLayout.LayoutParams holding its old width and height times
	 * displayScale. Only the size carries over from the old params.
	 */
	public static void resizeControls(List<View> lstControl, Activity parentActivity){		
        initSizeParam(parentActivity);
		
		for (View v : lstControl){
			ViewGroup.LayoutParams oldParam = v.getLayoutParams();
			int newWidth = (int)(oldParam.width*displayScale);
			int newHeight = (int)(oldParam.height*displayScale);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			v.setLayoutParams(params);
		}
	}
	
    public static void initSizeParam(Activity parentActivity){
    	int displayHeight = Gdx.graphics.getHeight();
    	int displayWidth = Gdx.graphics.getWidth();

        // Computes a uniform scale against a 640x960 design, taking the smaller axis ratio so the
        // layout fits both ways. For example, 1080x1920 gives min(1.6875, 2.0) = 1.6875.
        displayScale = displayWidth / 640.f;
        if(displayScale > displayHeight / 960.f){
        	displayScale = displayHeight / 960.f;
        }
    }
    
	/**
	 * Returns the joined body lines of a 200 response. On any other status, or after an exception,
	 * it returns an empty string.
	 */
	public static String getHttpContent(String link){
		StringBuffer content = new StringBuffer();
		try{
			URL url = new URL(link);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(1500);
			conn.setConnectTimeout(2000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			
			if(conn.getResponseCode() == 200){
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				String inputLine;	
				while((inputLine = in.readLine()) != null) {
						content.append(inputLine);
				}
				in.close();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			return "";
		}
		
		return content.toString();
	}
}

/*
 * Static Android helpers used by the dialogs: caching the screen size and scaling views to it,
 * opening a store page, and fetching remote images into a file cache with downsampled decoding.
 * resizeControls calls initSizeParam before scaling, so the static display fields are always
 * filled before they are used.
 */
package com.nortaro.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class Helper {
	public static String rslt = "";
	public static final String ERROR = "Error";
	public static final String EMPTY_STRING = "";
	
	/**
	 * Scales each view from a 600-wide, 1024-tall design, divided by density; for example, a width
	 * of 300 on a 720-px-wide screen with density 2 becomes 300 × 720 / 600 / 2 = 180. The view's
	 * params are replaced with LinearLayout params.
	 */
	public static void resizeControls(List<View> lstControl, Activity parentActivity){
		initSizeParam(parentActivity);
		LinearLayout.LayoutParams params;
		ViewGroup.LayoutParams oldParam;
		for(View v : lstControl){
			oldParam = v.getLayoutParams();
			int newWidth = (int) (oldParam.width * (displayWidth)/600/(displayScale));
			int newHeight =(int) (oldParam.height * displayHeight/1024/(displayScale));
			params= new LinearLayout.LayoutParams(newWidth, newHeight);
			v.setLayoutParams(params);
		}
	}
	/**
	 * Zero means not yet measured.
	 */
	public static int displayHeight=0,displayWidth=0;
	public static float displayScale = 0;
	
	@SuppressLint("NewApi")
	public static void initSizeParam(Activity parentActivity){
		// Measures once; later calls reuse the cached values.
		if(displayHeight == 0 || displayWidth == 0 || displayScale == 0){
			displayScale = parentActivity.getResources().getDisplayMetrics().density ;
			WindowManager windowManager = (WindowManager)parentActivity.getSystemService(Context.WINDOW_SERVICE);
			// On API 13 and below the raw display size is kept in the current orientation. Newer
			// versions store the longer side as height and the shorter as width, so a 1280×720
			// landscape screen gives height 1280 and width 720.
			if(Build.VERSION.SDK_INT <= 13){
				displayHeight= windowManager.getDefaultDisplay().getHeight();
		    	displayWidth= windowManager.getDefaultDisplay().getWidth();
			}else{
				Point point = new Point();
		        windowManager.getDefaultDisplay().getSize(point);
		        displayHeight= (point.x>= point.y)?(point.x):(point.y);
		    	displayWidth= (point.x <  point.y)?(point.x):(point.y);
			}
		}
	}
	
	/**
	 * Opens this app's own store page by passing "id=" plus its package name as the query.
	 */
	public static void gotoApp(Activity parentActivity){
		gotoApp(parentActivity, "id=" + parentActivity.getPackageName());
	}
	
	public static void moerApp(){
		
	}
	
	/**
	 * Tries the market scheme first, then the web store page, and shows a toast only if neither
	 * can be started.
	 */
	public static void gotoApp(Activity parentActivity, String idApp){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?" + idApp));
		if (!MyStartActivity(intent, parentActivity))
		{
			// Market app failed, so try the web store page.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + idApp));
			if (!MyStartActivity(intent, parentActivity))
				Toast.makeText(parentActivity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns false only when no activity can handle the intent; any other exception propagates.
	 */
	private static boolean MyStartActivity(Intent aIntent, Activity parentActivity)
	{
		try
		{
			parentActivity.startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e)
		{
			return false;
		}
	}
	
	/**
	 * Names the cache file after the URL's hash code with any minus sign dropped, so a hash of
	 * -12345 gives "12345". A cached file that decodes is returned without any network access;
	 * otherwise the URL is downloaded into that file and decoded. Any exception during the
	 * download returns null.
	 */
	public static Bitmap getBitmapFromUrl(File cacheDir, String url) {
	    Bitmap b = null;
	    String filename = String.valueOf(url.hashCode());
	    if(filename != null && filename.contains("-")){
	    	filename = filename.substring(1);
	    }
	    
	    File f = new File(cacheDir, filename);
	    b = decodeFile(f);
	    if (b == null) {
	        try {
	        	System.out.println("get pr image begin");
	            InputStream is = new URL(url).openStream();
	            OutputStream os = new FileOutputStream(f);
	            CopyStream(is, os);
	            os.close();
	            b = decodeFile(f);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	            System.out.println("get pr image error");
	            return null;
	        }
	    }
	    return b;
	}
	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception just ends the copy, and
	 * closing both streams is left to the caller.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
    {
        try{
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (;;) {
              int count = is.read(bytes, 0, buffer_size);
              if (count == -1)
                  break;
                  os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
	
	/**
	 * The first pass reads only the bounds. The scale doubles while both halved sides stay at
	 * least 70; for example, 600×400 goes to 300×200 (scale 2), then 150×100 (scale 4), and stops
	 * because 50 < 70. A missing file throws FileNotFoundException, which returns null; that is
	 * how getBitmapFromUrl detects a cache miss.
	 */
	public static Bitmap decodeFile(File f) {
	    try {
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        FileInputStream in = new FileInputStream(f);
	        BitmapFactory.decodeStream(in, null, o);
	        in.close();
	
	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale = 1;
	        while (true) {
	            if (width_tmp / 2 < 70
	                    || height_tmp / 2 < 70) {
	                break;
	            }
	            width_tmp /= 2;
	            height_tmp /= 2;
	            scale *= 2;
	        }
	
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        in = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(in, null, o2);
	        in.close();
	        return b;
	    } catch (IOException e) {
	    }
	    return null;
	}
}

/*
 * Drives an exit-confirmation dialog that also shows four icons linking to store pages. When a
 * network is present, initConfirmDialog picks an image cache folder and refreshes the stored app
 * list from a web service if none is stored, or on a random one-in-five chance. It then prefetches
 * the four images. ShowDialogConfirmExit reads the stored list, binds each image and store link to
 * an icon view, wires the yes, no and rate buttons, and resizes the views to the screen. The list
 * alternates image URL and app id entries split by INSIDE_APP_SEPARATOR, so images use indexes 0,
 * 2, 4, 6 and links 1, 3, 5, 7. cacheDir is assigned only in initConfirmDialog.
 */
package com.nortaro.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortaro.fruitlink.GameHelper;
import com.nortaro.fruitlink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InternalPrDialog{
	private final String APP_ID = "13";
	private final String CACHE_FOLDER = "FruitLinkCache";
	private final String SHARE_PREF_PR_APPS = "PrApps_FruitLink";
	private final String PR_DATA = "PrAppsData_FruitLink";
	private final String INSIDE_APP_SEPARATOR = "@__@";
	/**
	 * Index of the next link entry, starting at 1 and stepping by 2 so that it always lands on an
	 * app-id entry.
	 */
	private Integer indexAppLink;
	private int indexImg = 0;
	private Activity parentActivity;
	private File cacheDir;
	public InternalPrDialog(Activity _parentActivity){
		indexAppLink = 1;
		parentActivity = _parentActivity;
	}
	public void initConfirmDialog(){
		try{
			if(GameHelper.isHaveNetwork(parentActivity)){
				// Uses external storage when it is mounted and the app's own cache directory
				// otherwise, creating the folder if needed.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		        	cacheDir = new File(Environment.getExternalStorageDirectory(), CACHE_FOLDER);
		        else
		        	cacheDir = parentActivity.getCacheDir();
		        if (!cacheDir.exists())
		            cacheDir.mkdirs();
	
		        SharedPreferences prefs = parentActivity.getSharedPreferences(SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
		    	String myGameData = prefs.getString(PR_DATA, "");
		    	// nextInt(5) returns 0 to 4, so the list is refreshed on about one call in five
		    	// even when one is stored.
		    	int ranVal = new Random().nextInt(5);
		    	if("".equals(myGameData) || ranVal == 0){
		    		myGameData =  WSConsumeHelper.callInternalPr(parentActivity, APP_ID);
		    		SharedPreferences.Editor editor = prefs.edit();
		    		editor.putString(PR_DATA, myGameData);
		    		editor.commit();
		    	}
		    	String[] arrMyApp = myGameData.split(INSIDE_APP_SEPARATOR);
		    	// Needs at least seven entries; with fewer, the array index throws after some
		    	// loaders may already have started, and the outer catch ends the method without
		    	// output.
		    	for(int i = 0; i < 4; i++){
		    		System.out.println("get pr image");
		    		// A loader with no icon only fills the file cache for the dialog to reuse.
		    		new PhotoLoader(null).execute(cacheDir, arrMyApp[i*2]);
		    	}
			}
		}catch(Exception ex){}
	}
	
	public void ShowDialogConfirmExit(){
		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);
		LinearLayout pnlMoreApps = (LinearLayout)dialog.findViewById(R.id.pnlMoreApps);
		
		List<ImageView> lstPrImg = new ArrayList<ImageView>();
		
		Boolean isShowIcons = false;
		try{
	    	SharedPreferences prefs = parentActivity.getSharedPreferences(SHARE_PREF_PR_APPS, Context.MODE_PRIVATE);
	    	String myGameData = prefs.getString(PR_DATA, "");
	    	// With no stored list, the icon panel is hidden and only the buttons remain.
	    	if("".equals(myGameData)){
				pnlMoreApps.setVisibility(ImageView.GONE);
	    	}else{
	    		try{
	    			final String[] arrMyApp = myGameData.split(INSIDE_APP_SEPARATOR);
	    			int[] arrImgId = {R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4};
	    			// Reset so that every showing tags its icons 1, 3, 5, 7 from the start.
	    			indexAppLink = 1;
	    			for(indexImg = 0; indexImg < arrImgId.length; indexImg++){
	    				final ImageView imgPr = (ImageView)dialog.findViewById(arrImgId[indexImg]);
	    				// Each icon loads its image entry and stores its link index as the view
	    				// tag, which the click listener reads back. For example, the third icon
	    				// shows entry 4 and links to entry 5. A click opens that store page, then
	    				// closes the dialog and finishes the activity.
	    				new PhotoLoader(imgPr).execute(cacheDir, arrMyApp[indexImg*2]);
	    				imgPr.setTag(indexAppLink);
	    				indexAppLink += 2;
	    				imgPr.setOnClickListener(new OnClickListener() {
	    					
	    					@Override
	    					public void onClick(View v) {
	    						Helper.gotoApp(parentActivity, arrMyApp[(Integer)imgPr.getTag()]);
	    						dialog.dismiss();
	    						parentActivity.finish();
	    					}
	    				});
	    				lstPrImg.add(imgPr);
	    			}
	    			isShowIcons = true;
	    			pnlMoreApps.setVisibility(ImageView.VISIBLE);
		        }catch(Exception ex){
		        	ex.printStackTrace();
					pnlMoreApps.setVisibility(ImageView.GONE);
		        }	
	    	}
		}catch(Exception ex){
			pnlMoreApps.setVisibility(ImageView.GONE);
		}
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		// Yes closes the dialog and finishes the activity.
		final Button btnYes = (Button)dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				parentActivity.finish();
			}
		});
		
		// Rate opens this app's own store page.
		final Button btnRateApp = (Button)dialog.findViewById(R.id.btnRateApp);
		btnRateApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Helper.gotoApp(parentActivity);
			}
		});
		
		final Button btnNo = (Button)dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The views are resized after show(). The container is scaled from a 640×960 design and
		// its height is halved when no icons are shown; for example, a height of 400 on a
		// 1280-tall screen with density 2 becomes 400 × 1280 / 960 / 2 = 266, or 133 without
		// icons.
		dialog.show();
		
		Helper.initSizeParam(parentActivity);
		List<View> lstDialogControl = new ArrayList<View>();
		lstDialogControl.add(btnYes);
		lstDialogControl.add(btnNo);
		lstDialogControl.add(btnRateApp);
		for(ImageView img : lstPrImg){
			lstDialogControl.add(img);
		}
		LinearLayout containerPr = (LinearLayout)dialog.findViewById(R.id.containerPr);
		ViewGroup.LayoutParams oldParam = containerPr.getLayoutParams();
		int newWidth = (int) (oldParam.width * (Helper.displayWidth)/640/(Helper.displayScale));
		int newHeight =(int) (oldParam.height * Helper.displayHeight/960/(Helper.displayScale));
		if(!isShowIcons){
			newHeight = newHeight/2;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
		containerPr.setLayoutParams(params);
		
		// Buttons and icons are scaled against the 600×1024 base in resizeControls, not the
		// container's 640×960.
		Helper.resizeControls(lstDialogControl, parentActivity);
	}

	/**
	 * Fetches or reads the cached image on a background thread and sets it on the icon on the UI
	 * thread; a null result clears the icon's image.
	 */
	private class PhotoLoader extends AsyncTask<Object, Void, Bitmap> {
		// The icon that shows the image once it is loaded; null only fills the cache.
		private final ImageView icon;
		PhotoLoader(ImageView icon){
			this.icon = icon;
		}
		@Override
	    protected Bitmap doInBackground(Object... params) {
	        return Helper.getBitmapFromUrl((File)params[0], (String)params[1]);
	    }
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (icon != null)
				icon.setImageBitmap(bitmap);
		}
	}
}

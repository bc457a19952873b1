/*
 * Android host activity for the libGDX game: it builds a full-screen layout holding the game view
 * with an ad banner at the bottom, and prepares an interstitial, the Play Games helper and the
 * app's own GameHelper. It also records the first-launch time and a launch count in the Settings
 * preferences. As the IActivityRequestHandler passed to PikachuApp, it receives the game's
 * requests for ads, store pages, leaderboards and dialogs. UI work is posted to the uiThread
 * handler, while submitWin and the level update run on fresh background threads. StartApp and Play
 * Games are kept in step with the activity lifecycle callbacks.
 */
package com.nortaro.fruitlink;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nortaro.util.Helper;
import com.nortaro.util.InternalPrDialog;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class PikachuActivity extends AndroidApplication
		implements IActivityRequestHandler , com.google.example.games.basegameutils.GameHelper.GameHelperListener {

	private com.google.example.games.basegameutils.GameHelper playGamesHelper;
	protected AdView adView;
    /**
     * Message codes for handler; showAds maps true to SHOW_ADS and false to HIDE_ADS.
     */
    private final int SHOW_ADS = 1;
    private final int HIDE_ADS = 0;
    private final String ADV_KEY = "ca-app-pub-0000000000000000/0000000000";
    private final String MORE_APP = "SampleDevStudio" ;
    private StartAppAd startAppAd = new StartAppAd(this);    
    private final String PR_APP_ID = "9/";
	private final String INSIDE_APP_SEPARATOR = "@__@";
	private InterstitialAd interstitial;    
  
	private final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	private final String SMART_WALL_KEY = "ca-app-pub-0000000000000000/1111111111";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Set before PikachuApp is constructed, so its create() skips loading and drawing the hand
		// cursor.
		PikachuApp.platform = PikachuApp.Platform.Android;
		
		SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// A stored value of 0 marks the first launch; the timestamp is written only then, so later
		// launches keep the original date.
		boolean firstlaunch = settings.getLong("date_firstlaunch", 0) == 0;
		if(firstlaunch)
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		
		// Incremented on every onCreate; both edits are written synchronously by commit below.
		int launch_count = settings.getInt("launch_count", 0) + 1;
		editor.putInt("launch_count", launch_count);
		
		editor.commit();
		
        // Create the libgdx View
		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
        configuration.useAccelerometer = false;
        configuration.useCompass = false;
        configuration.useWakelock = true;
 
        // Create the layout
        RelativeLayout relativeLayout = new RelativeLayout(this);
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Create the libgdx View
        View gameView = initializeForView(new PikachuApp(this), configuration);
 
        // Create and setup the AdMob view
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(ADV_KEY);
        adView.loadAd(new AdRequest.Builder().build());
        
        // Add the libgdx view
        relativeLayout.addView(gameView);
        // StartApp setup and splash; any exception is swallowed so startup continues without them.
        try 
        {
            StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
            StartAppAd.showSplash(this, savedInstanceState);
        } 
        catch(Exception ex) 
        {
        }
        // The banner is added after the game view, so it draws on top of it, pinned to the bottom
        // center.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);  
        relativeLayout.addView(adView, adParams);
        
        
        // Hook it all up
        setContentView(relativeLayout); 
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(SMART_WALL_KEY);
        interstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {
			}

			// Requests a fresh interstitial each time one is closed, so showStartApp usually finds
			// one ready.
			public void onAdClosed() {
				loadAd();
			}
		});
        loadAd();     
        
        // This GameHelper is the app's own class; playGamesHelper below is the Play Games helper.
        gameHelper = new GameHelper(this);
		// Created on the main thread, so runnables posted to it run on the UI thread; the game
		// calls into this class from its render loop, e.g. PauseGameDlg.draw calling showStartApp.
		uiThread = new Handler();
		updateLevel();
		
		if (playGamesHelper == null) {
			playGamesHelper = new com.google.example.games.basegameutils.GameHelper(this,
					com.google.example.games.basegameutils.GameHelper.CLIENT_GAMES);
			playGamesHelper.setup(PikachuActivity.this);
		}
		
		internalPrDialog = new InternalPrDialog(this);		
		initConfirmDialog();
    		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Connects to Play Games only when GameHelper reports a network.
		if (playGamesHelper != null && GameHelper.isHaveNetwork(this))
			playGamesHelper.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (playGamesHelper != null)
			playGamesHelper.onStop();
	}

	/**
	 * This field initializer runs on the main thread along with the activity, so ad visibility
	 * changes sent from the game's thread are applied on the UI thread.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_ADS:
				adView.setVisibility(View.GONE);
				break;
			case SHOW_ADS:
				adView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
    public void showAds(boolean show  ) {
		handler.sendEmptyMessage(show ? SHOW_ADS : HIDE_ADS);
    }    
	public void onSignInFailed() {
	}

	public void onSignInSucceeded() {
	}

	public void gotoApp() { 
			Helper.gotoApp(this);
			finish();
	}
	  protected void onSaveInstanceState(Bundle bundle) {
		  super.onSaveInstanceState(bundle);
		  startAppAd.onSaveInstanceState(bundle);
	  }
	  @Override
		 protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 startAppAd.onRestoreInstanceState(savedInstanceState);
		 super.onRestoreInstanceState(savedInstanceState);
		}

	@Override
	public void moreApp() {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
	      intent.setData(Uri.parse("market://developer?id=" + MORE_APP));
	    	// Tries the store app's developer page first, then the web page; the toast shows only
	    	// if neither intent finds an activity.
	    	if (MyStartActivity(intent) == true)
	            return;
	    	else{
	    		intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=" + MORE_APP));
	    		if ( MyStartActivity(intent) == true)
	    			return;
	    	}
	         Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
	         return ;

	}
	/**
	 * Returns false only when no activity can handle the intent; other exceptions propagate.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		}
		catch (ActivityNotFoundException e) {
			return false;
		}
	}
	
	@Override
	 public void submitScore(final int score, final int mode)
	 {
		uiThread.post(new Runnable(){

			@Override
			public void run() {
				  // When not signed in, the score is dropped without notice. mode 0 picks the
				  // endless leaderboard, any other value the free style one.
				  if (playGamesHelper.isSignedIn()) {
					  String leaderBoard;
					  if ( mode == 0 )
						  leaderBoard = getString(R.string.leaderboard_endless); 
					  else
						  leaderBoard = getString(R.string.leaderboard_free_style);
					  Games.Leaderboards.submitScore(
					  playGamesHelper.getApiClient(),
					  leaderBoard,
					  score);
		
				 } 				
				
			}
			
		});
	 }
	 public void showLeaderBoard()
	  {
		  uiThread.post(new Runnable(){
	
				@Override
				public void run() {
				  if (playGamesHelper.isSignedIn())
					  startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(playGamesHelper.getApiClient()), RC_UNUSED);
				  else Toast.makeText(PikachuActivity.this, "Please sign in before view leaderboard", Toast.LENGTH_LONG).show(); 				
				}
				
			});		  
	  }
	 @Override
	 public void showOkDialog( final IConfirmHandler handler, final int msgid)
	 {
		 uiThread.post(new Runnable(){
				@Override
				public void run() {

					int content_id;
					// msgid 1 selects the taken-username text; any other value selects the
					// invalid-username text.
					if (msgid == 1) content_id = R.string.taken_userName;					
					else content_id = R.string.invalid_username;
					new AlertDialog.Builder(PikachuActivity.this)
		    		.setTitle(R.string.alertTitle)
					.setMessage(content_id)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								// The caller's handler runs before the dialog is dismissed.
								handler.yes();
									dialog.cancel();
								}
							})
					.create().show();					
				}
		 });

	 }
	private GameHelper gameHelper;
	private Handler uiThread;
	private InternalPrDialog internalPrDialog;
	
	@Override
	 public void showRateDialog()
	 {
		
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {
				
				// Shows InternalPrDialog's confirm-exit dialog, which initConfirmDialog set up
				// during onCreate.
				ShowDialogConfirmExit();
			}
		});
		
	 }	
	private void loadAd() {
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	 }
	public void showStartApp()
    {  
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {
		  // Show the interstitial on roughly one call in four
		  int nextInt = new Random().nextInt(4);
		   try {
			if (nextInt == 1) {

				// If this pick finds nothing loaded, it triggers a load instead, so the ad can
				// only appear on a later pick; exceptions are ignored.
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					loadAd();
				}}
			}catch (Exception e) {

			}
		  }			
		});
	    }
	@Override
    public void onResume() {
		super.onResume();
        startAppAd.onResume();

    }
	
	@Override
	 public void onPause() {
		super.onPause();
		startAppAd.onPause();


	}
	@Override
	public String readUpdateLevel(int level) {
		// Runs on the caller's thread, unlike submitWin and updateLevel.
		return gameHelper.readUpdateLevel(this, level);
	}
	@Override
	public void submitWin(final int level, final int mode, final int score, final int fail) {
		
		
		// Each call starts its own thread so the caller is not blocked; concurrent submissions
		// have no set order.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
						
				gameHelper.submitWin(PikachuActivity.this, level, mode, score, fail);
			}
		}).start();

	}
	
	@Override
	public void submitFail(int level, int item) {
	}
	
	private void updateLevel(){
			
		// Runs on a new thread started from onCreate, so onCreate does not wait for it.
		new Thread(new Runnable() {
			
			@Override
			public void run() {	
				gameHelper.updateLevel(PikachuActivity.this);
			}
		}).start();	

}
	
	private void gotoApp(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?" + url));
		
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + url));
			startActivity(intent);
		}
		finish();
	}
	
	private void initConfirmDialog() {
		
		// Posted rather than run directly, so it runs after onCreate returns; internalPrDialog is
		// assigned before this call.
		uiThread.post(new Runnable() {
			
			@Override
			public void run() {	
				internalPrDialog.initConfirmDialog();
			}
		});
	}
	
	private void ShowDialogConfirmExit() {
		internalPrDialog.ShowDialogConfirmExit();
	}
}

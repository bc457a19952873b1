/*
 * libGDX entry point that owns the asset manager, sprite batch and a y-down camera over a fixed
 * 640x960 virtual screen, and runs one of five named game states at a time. A switch requested
 * through changeState only becomes the pending next state. render applies it after the frame is
 * drawn, and the replaced state is unloaded at the end of the following frame. resize letterboxes
 * the virtual screen inside the window. Requests for ads, leaderboards, dialogs and level data are
 * forwarded unchanged to the IActivityRequestHandler given at construction.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;

public class PikachuApp implements ApplicationListener {
	/**
	 * Set to the virtual size in create and read by other classes such as PauseGameDlg, so they
	 * are 0 until create runs.
	 */
	public static int SCREEN_WIDTH ;
	public static int SCREEN_HEIGHT ;
	public static final int VIRTUAL_WIDTH = 640;
	public static final int VIRTUAL_HEIGHT = 960;
	/**
	 * Close to 640/960; wider windows get side borders, narrower ones top and bottom borders.
	 */
	private static final float ASPECT_RATIO = 0.67f;
	public static Platform platform = Platform.Desktop;

	public static String PRE_EMAIL = "pikachu_";
	
	// OUT App
	public static int MAX_DAY = 1;
	public static int LAUNCH_COUNT = 3;

	// States
	private HashMap<String, State> _states = null;
	private State _currentState = null;
	private State _nextState = null;
	private State _oldState = null;
	
	// Assets manager
	private AssetManager _assetManager = null;
	private SpriteBatch _batch = null;
	private OrthographicCamera _camera = null;
	private Rectangle _viewport = null;
	
	// Mouse
	private TextureRegion _imgMouse = null;
	private Vector3 _mousePos = null;
	private IActivityRequestHandler myRequestHandler;

	public enum Platform {
		Desktop, Android, Web
	};
	
	private Preferences prefs;
	
	public PikachuApp(IActivityRequestHandler handler) {
		myRequestHandler = handler;
	}
	
	@Override
	public void create() {
		SCREEN_WIDTH = VIRTUAL_WIDTH;
		SCREEN_HEIGHT = VIRTUAL_HEIGHT;
		_mousePos = new Vector3();
		_assetManager = new AssetManager();
		_states = new HashMap<String, State>();

		Animation.init();
		
		// Only non-Android runs load and draw the hand cursor; it is flipped vertically to match
		// the y-down camera.
		if (platform != Platform.Android) {
			_assetManager.load("handCursor.png", Texture.class);
			_assetManager.finishLoading();
			_imgMouse = new TextureRegion(_assetManager.get("handCursor.png", Texture.class));
			_imgMouse.flip(false, true);
		}
		
		_batch = new SpriteBatch();
		_camera = new OrthographicCamera(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		_camera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		// Catching the cursor hides the system one, leaving the drawn hand.
		Gdx.input.setCursorCatched(true);
		
		_states.put("StateSplash", new StateSplash(this));
		_states.put("StateLevel", new StateLevel(this));
		_states.put("StateGame", new StateGame(this));
		_states.put("StateMenu", new StateMenu(this));
		_states.put("StateShop", new StateShop(this));

		// Only queued; the splash state becomes current at the end of the first render.
		changeState("StateSplash");
	}

	public void dispose() {
		_assetManager.dispose();
		_batch.dispose();
	}

	public void pause() {
	}

	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		_camera.update();
		// _viewport comes from resize, which must have run before this.
		Gdx.gl.glViewport((int) _viewport.x, (int) _viewport.y,
				(int) _viewport.width, (int) _viewport.height);
		
		_batch.begin();
		_batch.setProjectionMatrix(_camera.combined);
		
		if (_currentState != null) {
			// States update and draw between begin and end here, so their draws go into the shared
			// batch opened above.
			_currentState.update(Gdx.graphics.getDeltaTime());
			_currentState.render();
		}
		
		if (platform != Platform.Android) {
			_mousePos.x = Gdx.input.getX();
			_mousePos.y = Gdx.input.getY();
			// Converts window pixels into virtual coordinates, allowing for the letterbox offset.
			unproject(_mousePos);
			_batch.draw(_imgMouse, _mousePos.x, _mousePos.y);
		}
		
		_batch.end();
		
		// Unloading runs before the switch: a change applied in frame N leaves the old state in
		// _oldState, which is unloaded at the end of frame N+1.
		performPendingAssetsUnloading();
		performPendingStateChange();
	}

	// Fit the virtual screen into the window, centering it with borders
	public void resize(int width, int height) {
		// Example: 1080x1920 has ratio 0.5625 < 0.67, so scale = 1080/640 = 1.6875, height 1620
		// and crop.y = 150; 1920x1080 gives scale 1.125, width 720 and crop.x = 600.
		float aspectRatio = (float) width / (float) height;
		float scale = 1f;
		Vector2 crop = new Vector2(0f, 0f);

		if (aspectRatio > ASPECT_RATIO) {
			scale = (float) height / (float) VIRTUAL_HEIGHT;
			crop.x = (width - VIRTUAL_WIDTH * scale) / 2f;
		} else if (aspectRatio < ASPECT_RATIO) {
			scale = (float) width / (float) VIRTUAL_WIDTH;
			crop.y = (height - VIRTUAL_HEIGHT * scale) / 2f;
		} else {
			scale = (float) width / (float) VIRTUAL_WIDTH;
		}

		float w = (float) VIRTUAL_WIDTH * scale;
		float h = (float) VIRTUAL_HEIGHT * scale;

		_viewport = new Rectangle(crop.x, crop.y, w, h);
	}

	public void resume() {
	}

	public boolean changeState(String stateName) {
		// Exit is requested, then the lookup finds no StateQuit entry and returns false.
		if (stateName.equals("StateQuit")) {
			Gdx.app.exit();
		}

		// An unknown name sets the pending state to null, replacing any earlier pending request.
		_nextState = _states.get(stateName);

		return (_nextState != null);
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}
	
	public SpriteBatch getSpriteBatch() {
		return _batch;
	}
	
	public OrthographicCamera getCamera() {
		return _camera;
	}

	public void unproject(Vector3 mousePos) {
		_camera.unproject(mousePos, _viewport.x, _viewport.y, _viewport.width,
				_viewport.height);
	}

	private void performPendingStateChange() {
		if (_nextState != null) {
			if (_currentState != null) {
				_currentState.pause();
			}

			// Input is cleared before the new state loads, so the outgoing state receives no more
			// events; the back key is caught after resume.
			Gdx.input.setInputProcessor(null);
			_oldState = _currentState;

			_currentState = _nextState;
			_currentState.load();

			_nextState = null;

			_currentState.resume();
			Gdx.input.setCatchBackKey(true);
		}
	}

	private void performPendingAssetsUnloading() {
		// Re-selecting the current state leaves it loaded, since old and current are then the
		// same.
		if (_oldState != null && _oldState != _currentState) {
			_oldState.unload();
			_oldState = null;
		}
	}	

	/**
	 * These forwarders call the request handler directly; on Android that is PikachuActivity,
	 * which moves UI work onto its own thread.
	 */
	public void showAdv(){
		 myRequestHandler.showAds(true);

	}
	
	public void hideAdv(){
		 myRequestHandler.showAds(false);  
	}
	
	public void gotoApp() { 
		myRequestHandler.gotoApp();
	}

	  public void moreApp() {
		  myRequestHandler.moreApp();
	  }
	
	 public void submitScore(int score, int mode) {
		  myRequestHandler.submitScore(score, mode);
	 }
	 
	 public void showOkDialog(IConfirmHandler handler, int msgid) {
		 myRequestHandler.showOkDialog(handler, msgid);
	 }
	 
	 
	 public void showRateDialog() {
		 myRequestHandler.showRateDialog();
	 }
	 
	 public void showStartApp()
	    {
		 myRequestHandler.showStartApp();		 	    	
	    }
	
	public String readUpdateLevel(int level){
		return myRequestHandler.readUpdateLevel(level);
	}
	
	public void submitWin(int level, int mode, int score, int fail) {
		myRequestHandler.submitWin(level,  mode, score, fail);		  
	}

	public void submitFail(int level, int item) {
		myRequestHandler.submitFail(level, item);
	}
	
	public void showLeaderBoard() {
		myRequestHandler.showLeaderBoard();
	}
}

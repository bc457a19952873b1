/*
 * Shop screen where the player spends stored coins on four kinds of extras, each purchase costing
 * PRICE coins and written straight back to the "Settings" preferences. The state starts in
 * Loading: update polls the asset manager and, once it reports done, runs assignResources. That
 * step reads the coin and item counts, binds button images and sounds, starts or stops the menu
 * track and makes this object the input processor. touchDown records the button hit and applies
 * any purchase at once, while render waits for that button's animation to finish before acting on
 * the back button. Leaving goes to StateMenu or StateLevel depending on the IsHome preference.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

public class StateShop extends com.nortaro.fruitlink.State {
	private State _state;
	private TextureAtlas _atlasHome;
	private TextureAtlas _atlasSprite;
	private TextureRegion _imgBackground;
	private TextureRegion _trShopBg;
	private TextureRegion _winTitle;
	private Button _clickButton;
	private BitmapFont _fontLevel;
	private Vector3 _mousePos;
	private static final int PRICE = 12;
	private int _nBoom, _nCoin, _nHint, _nTime, _nRefresh;
	private double _animTime;
	private double _animTotalTime;
	private Sound _selectSFX;
	private Sound _coinSFX;
	private Music _song;
	private Preferences prefs;
	private boolean _playSoundEffect;
	/**
	 * Built in the field initializer, which runs after super(pikaApp) has set _parent.
	 */
	private Button _btnBack = new Button(_parent, 88, 785, 0);
	private Button _btnTime;
	private Button _btnHint;
	private Button _btnRefresh;
	private Button _btnBoom;
	/**
	 * Inside this class this nested enum shadows the base class com.nortaro.fruitlink.State, which
	 * is why the extends clause names the base class fully.
	 */
	public enum State {
		Loading,
		Active
	}
	
	public StateShop(PikachuApp pikaApp) {
		super(pikaApp);
		
		_btnBack.setIncreaseClick(10);
		_btnTime = new Button(_parent, 393, 323, 0);
		_btnHint = new Button(_parent, 393, 442, 0);
		_btnRefresh = new Button(_parent, 393, 564, 0);		
		_btnBoom = new Button(_parent, 393, 687, 0);
		
		_btnTime.setIncreaseClick(10);
		_btnHint.setIncreaseClick(10);
		_btnRefresh.setIncreaseClick(10);
		_btnBoom.setIncreaseClick(10);
		
		
		// Starting in Loading means the first update calls assignResources before any Active-state
		// drawing touches fonts, sounds or button images.
		_state = State.Loading;
		_mousePos = new Vector3();
		_animTime=0;
		_animTotalTime=0.6f;
	}

	@Override
	public void load() {
		AssetManager assetManager=_parent.getAssetManager();
		_imgBackground = loadTexture(assetManager, "level_bg.jpg");
		// Crops the texture to its 512x768 image area and flips it vertically to match the atlases
		// and fonts, which StateSplash loads with flip set.
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);
		
		_trShopBg = loadTexture(assetManager, "shop_bg.jpg");
		_trShopBg.setRegion(0, 0,381, 512);
		_trShopBg.flip(false, true);
		
		_atlasHome = assetManager.get("all.pak", TextureAtlas.class);
		_atlasSprite = assetManager.get("sprite.pak", TextureAtlas.class);
	}

	@Override
	public void unload() {
		_selectSFX = null;
		_song = null;
		
		prefs = null;
		
		_btnBack.setBackground(null);
	}

	@Override
	public void assignResources() {
		_animTime=0;
		
		_nTime = 0;
		_nHint = 0;
		_nBoom = 0;
		_nRefresh = 0;
		
		AssetManager assetManager=_parent.getAssetManager();
		_winTitle = _atlasSprite.findRegion("shop_title");
		_selectSFX = assetManager.get("sounds/click.ogg", Sound.class);
		_coinSFX = assetManager.get("sounds/coin.ogg", Sound.class);
		_song = assetManager.get("sounds/menu_background.ogg", Music.class);
		
		prefs = Gdx.app.getPreferences("Settings");
		
		// getInteger without a default yields 0 when the key is missing. The keys join the
		// Campaign mode name with the item name, matching the keys the purchase handlers write.
		_nCoin = prefs.getInteger(StateGame.GameMode.Campaign  + "Coin");
		
		_nTime = prefs.getInteger(StateGame.GameMode.Campaign  + "Time", 0);
		_nHint = prefs.getInteger(StateGame.GameMode.Campaign  + "Hint", 0);
		_nRefresh = prefs.getInteger(StateGame.GameMode.Campaign  + "Refresh", 0);
		_nBoom = prefs.getInteger(StateGame.GameMode.Campaign  + "Boom", 0);
		
		_fontLevel = assetManager.get("fonts/score.fnt", BitmapFont.class);

		TextureRegion tempRegion = _atlasHome.findRegion("button-back");
		_btnBack.setBackground(tempRegion);
		
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnTime.setBackground(tempRegion);
		
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnHint.setBackground(tempRegion);
		
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnRefresh.setBackground(tempRegion);
		
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnBoom.setBackground(tempRegion);
		
		if (prefs.getBoolean("Music", true))
		{
			// The isPlaying check keeps the track from restarting when this state is re-entered
			// while the song is already looping.
			if (!_song.isPlaying()) {
				_song.setLooping(true);
				_song.play();
			}
		}
		else {
			if (_song.isPlaying()) _song.stop();
		}
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		// From here on, touches and keys on this screen go to touchDown and keyDown below.
		Gdx.input.setInputProcessor(this);
		
		_parent.showAdv();
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			if (_parent.getAssetManager().update()) {
				assignResources();
				_animTime=0;
				_state = State.Active;
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		if (_state == State.Loading) {
			// While loading, _winTitle is still null until assignResources first runs.
			batch.draw(_imgBackground, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
			if (_winTitle != null) batch.draw(_winTitle, 107, 11);
		}
		else {
			batch.draw(_imgBackground, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
			batch.draw(_trShopBg, 79, 120, 481, 645);
			
			
			batch.draw(_winTitle, 107, 11);
			_fontLevel.draw(batch, "+" + _nTime, 148, 223);
			_fontLevel.draw(batch, "+" + _nHint, 278, 223);
			_fontLevel.draw(batch, "+" + _nRefresh, 399, 223);
			_fontLevel.draw(batch, "+" + _nBoom, 521, 223);
			_fontLevel.draw(batch, "" + _nCoin, 310, 145);
		
			_btnBack.render();
			_btnTime.render();
			_btnHint.render();
			_btnRefresh.render();
			_btnBoom.render();
			
			// Buttons act only after their click animation ends. Only back triggers an action
			// here; purchases were already applied in touchDown, so buy buttons are just cleared.
			if (_clickButton!=null && _clickButton.isAnimFinish()) {
				if (_clickButton == _btnBack) {
					proccessBack();
				}
				_clickButton=null;
			}
		}
	}

	private void proccessBack () {
		if (_song.isPlaying()) _song.stop();
		
		// getBoolean without a default yields false when IsHome is missing, so the shop then
		// returns to StateLevel.
		if (prefs.getBoolean("IsHome")) {
			_parent.changeState("StateMenu");
		} else {
			_parent.changeState("StateLevel");
		}
	}
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			// Converts the raw screen point into the same world coordinates the buttons were
			// placed in, before hit testing.
			_parent.unproject(_mousePos);
			// While a clicked button is still animating, further touches are ignored, so one tap
			// cannot start two actions.
			if (_clickButton==null) {
				if (_btnBack.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
					_clickButton = _btnBack;
					if (_playSoundEffect) _selectSFX.play();
				}
				else if (_btnTime.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
					_clickButton = _btnTime;
					// Example: with 20 coins, a Time purchase leaves 8 coins and adds 2 Time. A
					// second try fails because 8 - 12 < 0, yet the button is still marked clicked
					// and no sound plays.
					if (_nCoin - PRICE >= 0) {
						_nTime += 2;
						_nCoin -= PRICE;
						if (_playSoundEffect) _coinSFX.play();
						
						prefs.putInteger(StateGame.GameMode.Campaign  + "Coin", _nCoin);
						prefs.putInteger(StateGame.GameMode.Campaign  + "Time", _nTime);
						// Flushing right away stores the new coin total and item count together,
						// so the purchase is kept even if the app stops before leaving the shop.
						prefs.flush();
					}
				}
				else if (_btnHint.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
					_clickButton = _btnHint;
					if (_nCoin - PRICE >= 0) {
						_nHint += 4;
						_nCoin -= PRICE;
						if (_playSoundEffect) _coinSFX.play();
						
						prefs.putInteger(StateGame.GameMode.Campaign  + "Coin", _nCoin);
						prefs.putInteger(StateGame.GameMode.Campaign  + "Hint", _nHint);
						prefs.flush();
					}
				} 
				else if (_btnRefresh.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
					_clickButton = _btnRefresh;
					if (_nCoin - PRICE >= 0) {
						_nRefresh += 2;
						_nCoin -= PRICE;
						if (_playSoundEffect) _coinSFX.play();
						
						prefs.putInteger(StateGame.GameMode.Campaign  + "Coin", _nCoin);
						prefs.putInteger(StateGame.GameMode.Campaign  + "Refresh", _nRefresh);
						prefs.flush();
					}
				}
				else if (_btnBoom.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
					_clickButton = _btnBoom;
					if (_nCoin - PRICE >= 0) {
						_nBoom += 3;
						_nCoin -= PRICE;
						if (_playSoundEffect) _coinSFX.play();
						
						prefs.putInteger(StateGame.GameMode.Campaign  + "Coin", _nCoin);
						prefs.putInteger(StateGame.GameMode.Campaign  + "Boom", _nBoom);
						prefs.flush();
					}
				}
			}
		}
		// Returning false reports the touch as unhandled to the input system.
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			// The hardware back key skips the button animation and leaves immediately.
			proccessBack();
		}
		return false;
	}

	@Override
	public void resume() {
		// Going back to Loading makes the next update rerun assignResources, which reloads counts
		// and preferences and rebinds input.
		_state=State.Loading;
		// Play background
		if((prefs!=null) && prefs.getBoolean("Music", true) && (!_song.isPlaying()))
		{
			// prefs and _song are set together in assignResources and cleared together in unload,
			// so the prefs check also guards _song.
			_song.setLooping(true);
			_song.play();
		}
	}

	@Override
	public void pause() {
		// The song is null before resources are first assigned and after unload.
		if (_song != null && _song.isPlaying())
			_song.stop();
	}

	/**
	 * Jumps straight to Active without calling assignResources, so resources must already have
	 * been assigned once.
	 */
	public void closeHelp() {
		_state=State.Active;
		_parent.showAdv();
	}
}

/*
 * Splash screen that shows a logo and a progress bar while it queues every texture, atlas, sound
 * and font the later screens fetch from the shared asset manager. The constructor loads the small
 * logo atlas synchronously so it can be drawn at once, and load queues the rest. In Loading,
 * update advances a two-second timer that drives the bar and polls the asset manager. When loading
 * completes it switches to Active and keeps the timer running until two seconds have passed in
 * total, then changes to StateMenu.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StateSplash extends com.nortaro.fruitlink.State {

	private TextureRegion _imgBackground, _loadingBg, _loadingActive;
	private Vector2 _loadingImage;
	private double _animTime;
	private double _animTotalTime;
	
	private enum State {
		Loading,
		Active
	}
	private State _state;
	public StateSplash (PikachuApp mainApp) {
		super(mainApp);
		
		// Load the splash atlas synchronously so it can be drawn while the rest loads
		AssetManager assetManager=_parent.getAssetManager();
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		// Flipped like the atlases and fonts queued in load, so all regions draw upright in the
		// same coordinate system.
		atPara.flip = true;
		assetManager.load("logo.pak", TextureAtlas.class, atPara);
		// finishLoading blocks until logo.pak is ready, so the regions below can be fetched right
		// away.
		assetManager.finishLoading();
		
		TextureAtlas atLogo = assetManager.get("logo.pak", TextureAtlas.class);
		_imgBackground = atLogo.findRegion("splash");
		_loadingBg = atLogo.findRegion("loading_bg");
		_loadingActive = atLogo.findRegion("loading_fg");
		// Centres the splash image on the screen; a 400-wide image lands at x 120.
		_loadingImage = new Vector2 ((PikachuApp.SCREEN_WIDTH-_imgBackground.getRegionWidth())/2, 200);
		_animTime=0;
		_animTotalTime=2;
		_state = State.Loading;
		
		_parent.showAdv();
	}
	
	@Override
	public void load() {
		//queue loading assets
		AssetManager assetManager = _parent.getAssetManager();
		//Texture as atlas
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		// The same flip setting is applied to all three game atlases and, further down, to the
		// fonts.
		atPara.flip = true;
		assetManager.load ("icon.pak", TextureAtlas.class, atPara);
		assetManager.load ("all.pak", TextureAtlas.class, atPara);
		assetManager.load ("sprite.pak", TextureAtlas.class, atPara);
		
		// Load sound
		assetManager.load ("sounds/background.ogg", Music.class);
		assetManager.load ("sounds/menu_background.ogg", Music.class);
		assetManager.load ("sounds/match.ogg", Sound.class);
		assetManager.load ("sounds/match_special.ogg", Sound.class);
		assetManager.load ("sounds/win.ogg", Sound.class);
		assetManager.load ("sounds/game_over.ogg", Sound.class);
		assetManager.load ("sounds/select.ogg", Sound.class);
		assetManager.load("sounds/lowerTime.ogg", Sound.class);
		assetManager.load("sounds/click.ogg", Sound.class);
		assetManager.load("sounds/explosion.ogg", Sound.class);
		assetManager.load("sounds/coin.ogg", Sound.class);
		assetManager.load("sounds/fall.ogg", Sound.class);
		
		//Load image
		TextureLoader.TextureParameter ttLoader = new TextureLoader.TextureParameter();
		// Linear filtering smooths the background images when they are drawn stretched to screen
		// size.
		ttLoader.minFilter=Texture.TextureFilter.Linear;
		ttLoader.magFilter=Texture.TextureFilter.Linear;
		assetManager.load("home-bg.jpg", Texture.class, ttLoader);
		assetManager.load("level_bg.jpg", Texture.class, ttLoader);
		assetManager.load("play_bg.jpg", Texture.class, ttLoader);
		assetManager.load("mask.png", Texture.class, ttLoader);
		assetManager.load("shop_bg.jpg", Texture.class, ttLoader);
		assetManager.load("help_bg.jpg", Texture.class, ttLoader);
		
		//Load font
		BitmapFontLoader.BitmapFontParameter fontParameters = new BitmapFontLoader.BitmapFontParameter();
		fontParameters.flip = true;
		fontParameters.minFilter = Texture.TextureFilter.Linear;
		fontParameters.magFilter = Texture.TextureFilter.Linear;
		assetManager.load("fonts/level.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/level1.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/level2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/board.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/plus.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/combo.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/intro.fnt", BitmapFont.class, fontParameters);
	}

	@Override
	public void unload() {
		_imgBackground = null;
		_loadingBg = null;
		_loadingActive = null;
		// Only logo.pak is released; the assets queued in load stay in the manager for the other
		// states.
		_parent.getAssetManager().unload("logo.pak");
	}

	@Override
	public void assignResources() {
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			_animTime+=deltaT;
			if (_animTime>=_animTotalTime) {
				// Capping keeps rate_w in render at most 1, so the bar never grows past 390 pixels
				// while loading drags on.
				_animTime=_animTotalTime;
			}
			// Each call loads a bit more and returns true only once the whole queue is done.
			if (_parent.getAssetManager().update()) {
				assignResources();
				_state = State.Active;
			}
		}
		else if (_state == State.Active) {
			// _animTime is not reset on switching to Active. If loading took 1.5 s the splash
			// stays about 0.5 s longer; if it took over 2 s, the first Active update already goes
			// to the menu.
			_animTime+=deltaT;
			if (_animTime>=_animTotalTime) {
				_parent.changeState("StateMenu");
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch=_parent.getSpriteBatch();
		Gdx.gl.glClearColor (1, 1, 1, 1);
		if (_state == State.Loading)
		{
			batch.draw (_imgBackground, _loadingImage.x, _loadingImage.y);
			// Example: at _animTime 0.5, rate_w is 0.25, so the bar is 97 pixels wide.
			double rate_w = _animTime/_animTotalTime;
			batch.draw(_loadingBg, 125, 600, 390, 26);
			// Narrowing the region crops the foreground image rather than stretching it, so the
			// fill is revealed from left to right.
			_loadingActive.setRegionWidth((int)(rate_w * 390));
			batch.draw (_loadingActive, 125, 600, (int)(rate_w * 390), 26);
		}
		else {
			batch.draw (_imgBackground, _loadingImage.x, _loadingImage.y);
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// The splash ignores touches and keys and reports every event as unhandled.
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public void resume() {
		// Back in Loading, the next update polls the asset manager again before moving on; the
		// elapsed time is kept.
		_state = State.Loading;
	}
	
}

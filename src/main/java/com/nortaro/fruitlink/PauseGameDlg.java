/*
 * Pause overlay drawn over the game: a full-screen blur, a centered panel that fades in over one
 * second, and four buttons for resume, retry, level list and home. touchDown only records which
 * button was hit and plays the click sound. The chosen action runs later inside draw, once that
 * button reports its animation finished, so draw must keep being called each frame for a click to
 * take effect. The dialog writes to the same Preferences object that StateGame holds.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PauseGameDlg {
	private PikachuApp _game;
	private StateGame _stateGame;
	private LevelInfo _lvInfo;
	private TextureAtlas _atAll;
	private TextureAtlas _atSprite;
	private TextureRegion _blurBackground;
	private TextureRegion _background;
	private Coord initPos;
	private Sound _sfClick;

	private Button _btnContinue;
	private Button _btnRetry;
	private Button _btnLevel;
	private Button _btnHome;
	private Button _clickButton;

	private Preferences prefs;
	private boolean _playSoundEffect;

	// Animation
	private int nToY = 145;
	public enum State {
		Transition,
		ShowScores
	};
	/**
	 * Starts in Transition for the fade-in; only the constructor sets it back, so the dialog stays
	 * in ShowScores once the fade completes.
	 */
	private State _state = State.Transition;
	private double animTime = 0;
	private double animTotalTime = 1.f;	// seconds

	public PauseGameDlg(PikachuApp game, StateGame _gameState, LevelInfo lvInfo) {
		_game = game;
		_stateGame = _gameState;
		_lvInfo = lvInfo;

		AssetManager assetManager = _game.getAssetManager();

		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atSprite = assetManager.get("sprite.pak", TextureAtlas.class);
		_blurBackground = _atAll.findRegion("blur");
		_background = _atSprite.findRegion("pause_bg");
		// Centers the panel horizontally on the virtual screen width; the buttons below are offset
		// from this corner, and y grows downward because the camera in PikachuApp is y-down.
		initPos = new Coord((PikachuApp.SCREEN_WIDTH - _background.getRegionWidth()) / 2, 304);

		// Sounds
		_sfClick = assetManager.get("sounds/select.ogg", Sound.class);

		// Create buttons
		TextureRegion icTemp;
		icTemp = _atAll.findRegion("btn_resume");
		_btnContinue = new Button(_game, initPos.x + 27, initPos.y + 80, 0);
		_btnContinue.setBackground(icTemp);

		icTemp = _atAll.findRegion("button-retry");
		_btnRetry = new Button(_game, initPos.x + 158, initPos.y + 80, 0);
		_btnRetry.setBackground(icTemp);

		icTemp = _atAll.findRegion("bnt_list");
		_btnLevel = new Button(_game, initPos.x + 290, initPos.y + 80, 0);
		_btnLevel.setBackground(icTemp);

		icTemp = _atAll.findRegion("button-home");
		_btnHome = new Button(_game, initPos.x + 421, initPos.y + 80, 0);
		_btnHome.setBackground(icTemp);

		_clickButton = null;

		prefs	= _gameState.prefs;

		// Read once here, so a change to the Effect setting only affects dialogs constructed after
		// it.
		_playSoundEffect = prefs.getBoolean("Effect", true);

		_state = State.Transition;
	}

	public void draw()
	{
		SpriteBatch batch = _game.getSpriteBatch();
		// Render blur background
		batch.draw(_blurBackground, 0.f, 0.f, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);

		if (_state == State.Transition) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				animTime = 0;
				_state = State.ShowScores;
			} else {
				// Alpha is the elapsed share of the fade, e.g. 0.25 s of 1 s gives alpha 0.25; the
				// tint stays on the shared batch for the panel draw below.
				Color imgColor = new Color(1.f, 1.f, 1.f, (float)(animTime/animTotalTime));
				batch.setColor(imgColor);
			}
		}

		batch.draw(_background, initPos.x, initPos.y);

		_btnRetry.render();
		_btnLevel.render();
		_btnHome.render();
		_btnContinue.render();

		// _clickButton is cleared after its action runs, so each click acts once.
		if (_clickButton != null && _clickButton.isAnimFinish()) {
			if (_clickButton == _btnRetry) {
				// Increase fail count
				int fail = prefs.getInteger("Fail" + _lvInfo.level, 0) + 1;
				prefs.putInteger("Fail" + _lvInfo.level, fail);
				prefs.flush();

				_game.showStartApp();
				_stateGame.resetGame();
			} else if (_clickButton == _btnLevel) {
				_game.changeState("StateLevel");
			} else if (_clickButton == _btnHome) {
				_game.changeState("StateMenu");
			} else if (_clickButton == _btnContinue) {
				_stateGame.resumeGame();
			}

			_clickButton = null;
		}

		// Set default color
		batch.setColor(new Color(1.f, 1.f, 1.f, 1.f));
	}

	public void touchDown(int x, int y) {
		// Checked in this order and the first hit wins; a miss leaves any pending click in place.
		if (_btnRetry.isClicked(x, y)) {
			_clickButton = _btnRetry;
		} else if (_btnLevel.isClicked(x, y)) {
			_clickButton = _btnLevel;
		} else if (_btnHome.isClicked(x, y)) {
			_clickButton = _btnHome;
		} else if (_btnContinue.isClicked(x, y)) {
			_clickButton = _btnContinue;
		}

		if (_clickButton != null && _playSoundEffect)
			_sfClick.play();
	}
}

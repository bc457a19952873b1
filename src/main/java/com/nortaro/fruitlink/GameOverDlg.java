/*
 * Draws the level-failed dialog over a blurred backdrop and routes its three buttons. Construction
 * adds one failure to the level's count in preferences. draw fades the dialog in over one second
 * and then plays the lose sound once. touchDown only records which button was hit; the action runs
 * in a later draw, once that button's animation finishes.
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

public class GameOverDlg{
	public enum State{
		Transition,
		IncreasePoint,
		ShowScores
	}
	private State _state = State.Transition;
	/**
	 * Seconds elapsed in the fade; animTotalTime is the fade length.
	 */
	private double animTime = 0;
	private double animTotalTime = 1;
	private PikachuApp _game;
	private StateGame _stateGame;
	private TextureAtlas _atAll;
	private TextureAtlas _atSprite;
	private TextureRegion _blurBackground;
	private TextureRegion _background;
	private Coord initPos;
    private Sound _sfLose;
    private Sound _sfClick;

	private Button _retryButton;
	private Button _homeButton;
	private Button _listButton;
	private Button _clickButton;
    private TextureRegion _trCharacter1, _trCharacter2, _trCharacter3, _trLoseText, _trTitle;
	private Preferences prefs;
	private boolean _playSoundEffect; 
	public GameOverDlg(PikachuApp game, int points, LevelInfo lvInfo, StateGame _gameState){
		_game = game;
		_stateGame = _gameState;
		AssetManager assetManager = _game.getAssetManager();
		_atAll  = assetManager.get("all.pak", TextureAtlas.class);
		_atSprite = assetManager.get("sprite.pak", TextureAtlas.class);
		_blurBackground = _atAll.findRegion("blur");
		_background = _atSprite.findRegion("dialog_bg");
		// Centres the dialog horizontally at y 38; the button and image offsets below are relative
		// to this point.
		initPos= new Coord((PikachuApp.SCREEN_WIDTH - _background.getRegionWidth())/2, 38);
		_sfLose = assetManager.get("sounds/game_over.ogg", Sound.class);
		_sfClick = assetManager.get("sounds/select.ogg", Sound.class);
		
		TextureRegion icTemp = _atAll.findRegion("button-retry");
		_retryButton = new Button(_game, initPos.x + 190, initPos.y + 371, 0);
		_retryButton.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("button-home");
		_homeButton = new Button(_game,initPos.x + 50, initPos.y + 371, 0);
		_homeButton.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("bnt_list");
		_listButton = new Button(_game,initPos.x + 335, initPos.y + 371, 0);
		_listButton.setBackground(icTemp);
		
		_clickButton = null;
		
		_trCharacter1 = _atSprite.findRegion("lose_character1");
		_trCharacter2 = _atSprite.findRegion("lose_character2");
		_trCharacter3 = _atSprite.findRegion("character1");
		_trLoseText = _atAll.findRegion("lose_text");
		_trTitle = _atSprite.findRegion("level_fail");
		
		prefs = _gameState.prefs;
		// Read once here, so the click-sound setting stays fixed for the dialog's life.
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		// The per-level key 'Fail' + level (e.g. Fail12) is incremented and flushed at once,
		// before the player picks any button.
		int fail = prefs.getInteger("Fail" + lvInfo.level, 0) + 1;
		prefs.putInteger("Fail" + lvInfo.level, fail);
		prefs.flush();
		
		_state = State.Transition;	
		_game.showStartApp();
	}
	
	public void draw(){
		SpriteBatch batch = _game.getSpriteBatch();
		batch.draw(_blurBackground, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
		
		// The batch alpha is animTime / animTotalTime, e.g. 0.5 after half a second. Past the
		// total, the state moves to ShowScores and the lose sound plays once, gated by the Music
		// setting rather than Effect.
		if(_state == State.Transition){
			animTime += Gdx.graphics.getDeltaTime();
			if(animTime > animTotalTime){
				animTime = 0;
				_state = State.ShowScores;
				if(prefs.getBoolean("Music", true)){
					_sfLose.play();
				}
			}
			else {
				Color imgColor = new Color(1, 1, 1, (float)(animTime/animTotalTime));
				batch.setColor(imgColor);
			}
		}
		
		batch.draw(_background, 	initPos.x, initPos.y);
		batch.draw(_trTitle,		initPos.x + 26, initPos.y);
		batch.draw(_trLoseText, 	initPos.x + 50, initPos.y + 206);
		batch.draw(_trCharacter1, 	0, 829);
		batch.draw(_trCharacter2, 	533, 816);
		batch.draw(_trCharacter3, 	181, 511, 385, 450);
		
		_retryButton.render();
		_listButton.render();
		_homeButton.render();
		
		// The chosen action waits for the button's animation to finish, and clearing _clickButton
		// afterwards makes it run only once.
		if(_clickButton != null && _clickButton.isAnimFinish()){
			if(_clickButton == _retryButton){
				_stateGame.resetGame();
			}
			else if(_clickButton == _listButton){
				_game.changeState("StateLevel");
			}
			else if(_clickButton == _homeButton){
				_game.changeState("StateMenu");
			}
			_clickButton = null;
		}
		// The batch is shared, so its tint is reset to opaque white after the fade.
		batch.setColor(new Color(1, 1, 1, 1));	
	}
	
	/**
	 * Buttons are tested in retry, list, home order, and the first hit wins. A touch that hits
	 * none leaves _clickButton as it was.
	 */
	public void touchDown(int x, int y){
		if(_retryButton.isClicked(x, y)){
			_clickButton = _retryButton;
		}
		else if(_listButton.isClicked(x, y)){
			_clickButton = _listButton;
		}
		else if(_homeButton.isClicked(x, y)){
			_clickButton = _homeButton;
		}
		
		if(_clickButton != null && _playSoundEffect){
			_sfClick.play();
		}
	}
}

/*
 * Shows the level-win dialog. The constructor loads its art, fonts and sounds from the shared
 * asset manager and records the result in preferences: it unlocks the next level, keeps the best
 * score and best star count, saves coins and clears the fail counter. It then reports the result
 * once through the app. draw() runs every frame and steps through the State values (fade in, count
 * the score up, drop the stars in, then show the final stars), using one shared animTime that each
 * step resets to zero once it passes animTotalTime. touchDown() only records which button was hit;
 * a later draw() runs that button's action once the button's animation has finished.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class WinGameDlg {
	private PikachuApp _game;
	private int _points;
	private LevelInfo _lvInfo;
	private StateGame _stateGame;
	
	private TextureAtlas _atAll;
	private TextureAtlas _atSprite;
	private TextureRegion _blurBackground;
	
	private TextureRegion _background;
	/**
	 * Top-left corner of the dialog background, centered horizontally at y 38; every dialog
	 * element is placed as an offset from it.
	 */
	private Coord initPos;
	private int nCenterX = 0;
	
	private BitmapFont _fnTitle;
	private BitmapFont _fnTitle1;
	
	private TextureRegion _iconHighScore;
	
	private TextureRegion _iconStarActive1;
	private TextureRegion _iconStar1;
	private TextureRegion _iconStarActive2;
	private TextureRegion _iconStar2;
	private TextureRegion _iconStarActive3;
	private TextureRegion _iconStar3;
	
	private TextureRegion _trCharacter1;
	private TextureRegion _trCharacter2;
	private TextureRegion _trCharacter3;
	
	private TextureRegion _trWinText;
	
	private Sound _sfVictory;
	private Sound _sfClick;
	
	private Button _retryButton;
	private Button _homeButton;
	private Button _nextButton;
	
	/**
	 * The button that was pressed but not yet acted on; null when nothing is pending.
	 */
	private Button _clickButton;
	
	private Preferences prefs;
	private boolean _playSoundEffect;
	private int _totalScore;
	private int _highScore;
	private boolean _isHighScore;
	private int _numberStar;
	
	/**
	 * States in the order draw() walks through them; it only ever moves forward.
	 */
	public static enum State{
		Transition, IncreasePoint, DrawStar, ShowScores
	};
	
	private State _state = State.Transition;
	/**
	 * Seconds spent in the current timed state, shared by Transition, IncreasePoint and DrawStar;
	 * each of those states lasts animTotalTime (one second).
	 */
	private double animTime = 0.0;
	private double animTotalTime = 1.00f;
	private int nToY = 145;

	/**
	 * Every asset fetched here must already be loaded in the asset manager, since AssetManager.get
	 * throws for an unloaded asset.
	 */
	public WinGameDlg(PikachuApp game, int points, final LevelInfo lvInfo, StateGame gameState){
		_game = game;
		_points = points;
		_lvInfo = lvInfo;
		_stateGame = gameState;
		
		AssetManager assetManager = _game.getAssetManager();
		
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atSprite = assetManager.get("sprite.pak", TextureAtlas.class);
		
		_blurBackground = _atAll.findRegion("blur");
		
		_background = _atSprite.findRegion("dialog_bg");
		// Centers the dialog horizontally; for example, a 480-wide background on a 640-wide screen
		// gives x = 80.
		initPos = new Coord((PikachuApp.SCREEN_WIDTH - _background.getRegionWidth())/2 ,38);
		nCenterX = _background.getRegionWidth()/2 - 30;
		
		_fnTitle = assetManager.get("fonts/level1.fnt", BitmapFont.class);
		_fnTitle1 = assetManager.get("fonts/level2.fnt", BitmapFont.class);
		
		_iconStarActive1 = _atSprite.findRegion("star1");
		_iconStar1 = _atSprite.findRegion("star1_grey");
		_iconStarActive2 = _atSprite.findRegion("star2");
		_iconStar2 = _atSprite.findRegion("star2_grey");
		_iconStarActive3 = _atSprite.findRegion("star3");
		_iconStar3 = _atSprite.findRegion("star3_grey");
		
		_trCharacter1 = _atSprite.findRegion("win_character1");
		_trCharacter2 = _atSprite.findRegion("win_character2");
		_trCharacter3 = _atSprite.findRegion("character3");
		
		_trWinText = _atAll.findRegion("win_text");
		
		_sfVictory = assetManager.get("sounds/win.ogg", Sound.class);
		_sfClick = assetManager.get("sounds/select.ogg", Sound.class);
		
		TextureRegion icTemp;
		
		icTemp = _atAll.findRegion("button-retry");
		_retryButton = new Button(_game, initPos.x+190, initPos.y+371, 0);
		_retryButton.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("button-home");
		_homeButton = new Button(_game, initPos.x+50, initPos.y+371, 0);
		_homeButton.setBackground(icTemp);
		
		icTemp = _atAll.findRegion("button-next");
		_nextButton = new Button(_game, initPos.x+335, initPos.y+371, 0);
		_nextButton.setBackground(icTemp);
		
		// Outside campaign mode the next button is moved off-screen to (-200, -200), so it is
		// drawn where it cannot be seen.
		if(gameState.mode != StateGame.GameMode.Campaign){
			_nextButton.setPosition(-200, -200);
		}
		_clickButton = null;
		
		prefs = gameState.prefs;
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		// update next level
		if(_lvInfo.level < StateLevel.MAX_LEVEL){
			// Unlocks the next level under a key that is just its number, such as "6" after level
			// 5; at MAX_LEVEL no key is written.
			prefs.putBoolean(""+(_lvInfo.level + 1), true);
		}
		
		_totalScore = _points;
		_highScore = prefs.getInteger("Score"+_lvInfo.level, 0);
		_isHighScore = false;
		// Only a strictly higher score replaces the stored best, so a tie leaves _isHighScore
		// false.
		if(_totalScore > _highScore){
			_isHighScore = true;
			_highScore = _totalScore;
			prefs.putInteger("Score"+_lvInfo.level, _totalScore);
		}
		
		// Star count from the level thresholds; for example, with nStar2 = 1000 and nStar3 = 2000,
		// a score of 1500 gives 2 stars and 900 still gives 1. The win effect then receives 3, 5
		// or 7.
		_numberStar = 1;
		if(_totalScore >= lvInfo.nStar3){
			_numberStar = 3;
		}else if(_totalScore >= lvInfo.nStar2){
			_numberStar = 2;
		}
		gameState.createWinEffect(_numberStar*2 + 1);
		// The stored star count is only raised, never lowered.
		if(prefs.getInteger("Star"+_lvInfo.level, 0) < _numberStar){
			prefs.putInteger("Star"+_lvInfo.level, _numberStar);
		}
		
		// Coins are saved under the mode's name plus "Coin", for example "CampaignCoin".
		prefs.putInteger(gameState.mode + "Coin", gameState._coins);
		// The old fail count is read before it is reset to 0 so that it can still be reported; the
		// single flush writes every pending preference change at once.
		int fail = prefs.getInteger("Fail"+lvInfo.level, 0);
		prefs.putInteger("Fail"+lvInfo.level, 0);
		prefs.flush();
		
		// Reports the best score, which can be higher than this run's points.
		_game.submitWin(lvInfo.level, 0, _highScore, fail);
		
		_state = State.Transition;
		_game.showStartApp();
	}
	
	public void draw(){
		SpriteBatch batch = _game.getSpriteBatch();
		
		// Drawn before the fade tint is set, and the tint is reset at the end of every draw, so
		// the blurred backdrop always appears opaque.
		batch.draw(_blurBackground, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
		if(_state == State.Transition){
			// Fades the dialog in by tinting every later draw in this frame with alpha animTime /
			// animTotalTime; for example, 0.25 s gives alpha 0.25. The victory sound follows the
			// "Music" preference, not "Effect".
			animTime += Gdx.graphics.getDeltaTime();
			if(animTime > animTotalTime){
				animTime = 0.0;
				_state = State.IncreasePoint;
				if(prefs.getBoolean("Music", true)){
					_sfVictory.play();
				}
			}else{
				Color imgColor = new Color(1, 1, 1, (float)(animTime / animTotalTime));
				batch.setColor(imgColor);
			}
		}
		
		batch.draw(_background, initPos.x, initPos.y);
		
		batch.draw(_trWinText, initPos.x+103,initPos.y+247);
		batch.draw(_trCharacter1, 0, 794);
		batch.draw(_trCharacter2, 486, 818);
		batch.draw(_trCharacter3, 181, 506);
		
		int point;
		
		// Counts the displayed score up linearly; for example, 1200 points at 0.5 s shows
		// round(0.5 × 1200 / 1.0) = 600. The frame that passes the time limit shows the exact
		// total and moves on to DrawStar.
		if(_state == State.IncreasePoint){
			animTime += Gdx.graphics.getDeltaTime();
			if(animTime > animTotalTime){
				point = _points;
				animTime = 0.0;
				_state = State.DrawStar;
			}else{
				point = (int)Math.round(animTime * _points / animTotalTime);
			}
		}else{
			// Shows 0 until the count-up starts and the final points once it has finished.
			if(_state == State.Transition){
				point = 0;
			}else{
				point = _points;
			}
		}

		_fnTitle1.draw(batch, ""+point, initPos.x+289, initPos.y+243);
		_fnTitle.draw(batch, ""+_highScore, initPos.x+289, initPos.y+291);
		
		int i, starX = 0, starY = 0, dy;
		double tTime;
		TextureRegion trStar = null, trStarActive = null;
		// Star i starts at 0.2 × (i - 1) s (0, 0.2 or 0.4) and is skipped until then. For its
		// first 0.6 s its y comes from Animation.easeInBack, and afterwards it sits at its resting
		// y. A star is drawn in color when i is within _numberStar and in grey otherwise.
		if(_state == State.DrawStar){
			animTime += Gdx.graphics.getDeltaTime();
			if(animTime > animTotalTime){
				animTime = 0.0;
				_state = State.ShowScores;
			}else{
				for(i=1; i<=3; i++){
					tTime = 0.2f*(i-1);
					if(animTime < tTime){
						continue;
					}
					if(i == 1){
						starX = 110;
						starY =	145;
						trStar = _iconStar1;
						trStarActive = _iconStarActive1;
					}else if(i == 2){
						starX = 199;
						starY = 119;
						trStar = _iconStar2;
						trStarActive = _iconStarActive2;
					}else if(i == 3){
						starX = 307;
						starY = 145;
						trStar = _iconStar3;
						trStarActive = _iconStarActive3;
					}
					
					if(animTime > (tTime + 0.6f)){
						dy = initPos.y + starY;
					}else{
						dy = (int)Animation.easeInBack(animTime-tTime, -70, initPos.y+starY, 0.6f);
					}
					if(_numberStar >= i){
						batch.draw(trStarActive, initPos.x+starX, dy);
					}else{
						batch.draw(trStar, initPos.x+starX, dy);
					}
				}
			}
		}
		// Final layout: all three stars at their resting positions.
		if(_state == State.ShowScores){
			for(i=1; i<=3; i++){
				if(i == 1){
					starX = 110;
					starY =	145;
					trStar = _iconStar1;
					trStarActive = _iconStarActive1;
				}else if(i == 2){
					starX = 199;
					starY = 119;
					trStar = _iconStar2;
					trStarActive = _iconStarActive2;
				}else if(i == 3){
					starX = 307;
					starY = 145;
					trStar = _iconStar3;
					trStarActive = _iconStarActive3;
				}
				
				if(_numberStar >= i){
					batch.draw(trStarActive, initPos.x+starX, initPos.y+starY);
				}else{
					batch.draw(trStar, initPos.x+starX, initPos.y+starY);
				}
			}
		}
		
		_nextButton.render();
		_retryButton.render();
		_homeButton.render();
		
		// The chosen action waits for the button's animation. Next at MAX_LEVEL returns to the
		// menu; otherwise it stores the next level as CurrentLevel and resets the game. Clearing
		// _clickButton makes each action run only once.
		if(_clickButton != null && _clickButton.isAnimFinish()){
			if(_clickButton == _nextButton){
				if(_lvInfo.level == StateLevel.MAX_LEVEL){
					_game.changeState("StateMenu");
				}else{
					prefs.putInteger("CurrentLevel", _lvInfo.level+1);
					prefs.flush();
					_stateGame.resetGame();
				}
			}else if(_clickButton == _retryButton){
				_stateGame.resetGame();
			}else if(_clickButton == _homeButton){
				_game.changeState("StateMenu");
			}
			_clickButton = null;
		}
		
		// Restores an opaque tint so that the fade does not carry over into drawing outside this
		// dialog.
		batch.setColor(new Color(1, 1, 1, 1));
		
	}
	
	/**
	 * Buttons are tested in the order next, retry, home, and the first hit wins. A touch that hits
	 * no button keeps any pending choice, and the click sound plays whenever a choice is pending
	 * and the "Effect" setting read at construction allows it.
	 */
	public void touchDown(int x, int y){
		if(_nextButton.isClicked(x, y)){
			_clickButton = _nextButton;
		}else if(_retryButton.isClicked(x, y)){
			_clickButton = _retryButton;
		}else if(_homeButton.isClicked(x, y)){
			_clickButton = _homeButton;
		}
		if(_clickButton != null && _playSoundEffect){
			_sfClick.play();
		}
	}
}

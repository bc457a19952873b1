/*
 * Shows the level-selection screen: 96 level buttons, three across and four down on each of eight
 * horizontally scrolled pages, with star ratings and page dots. update runs a small state machine.
 * Loading polls the asset manager, then assignResources and initLevel run, StarFade fades the grid
 * in, and TransitionLevel eases the pages toward a target offset before settling in Wait. Touch
 * handlers turn horizontal drags into page changes and short taps into button presses, and update
 * acts on a press once its button animation ends. Unlock flags, star counts and the chosen level
 * are kept in the Settings preferences.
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
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class StateLevel extends com.nortaro.fruitlink.State {
	private State _state;
	private TextureRegion _imgBackground;
	private BitmapFont _fontLevel;
	private Button _btnHome;
	private Button _btnStore;
	private Vector3 _mousePos;
	private List<Button> _lstButton;
	private TextureRegion _levelActive, _levelLock;
	private TextureRegion _iconStarActive, _iconStar, _iconStarInactive;
	private TextureRegion _trPage, _trPageActive;
	private Sound _selectSFX;
	private Button _btnClicked;
	private boolean _playSoundEffect;
	private double _animTime, _animStarFade, _animTotalTime;
	private TextureAtlas _atlasHome;
	private String _island;
	private double _animTitleTime, _animTotalTimeTitle;
	private Music _song;
	private int nTitleX;
	private Preferences prefs;
	private int _gapX;
	/**
	 * 96 levels at 12 per page gives the eight pages that render, initLevel and setPosition loop
	 * over.
	 */
	public static final int MAX_LEVEL = 96;
	private int _pageX;
	private float _downX;
	private boolean _isClicked;
	private int dragX = 0;
	/**
	 * A release must carry the drag, measured in unprojected world units, past this distance to
	 * turn the page.
	 */
	private final int MAX_GAP = 100;
	private final int LEVEL_PER_PAGE =12;
	/**
	 * This is the spacing of one grid cell; the button background is 137 by 160, which leaves gaps
	 * between cells.
	 */
	private final int ICON_LEVEL_W = 187;
	private final int ICON_LEVEL_H = 165;
	
	public enum State {
		Loading,
		Wait,
		Fall,
		StarFade,
		TransitionLevel
	}
	
	public StateLevel(PikachuApp pikaApp) {
		super(pikaApp);
		_state = State.Loading;
		_imgBackground = null;
		_fontLevel = null;
		_btnHome = new Button(_parent, 89, 785, 0);
		_btnStore = new Button(_parent, 469, 785, 0);
		_mousePos = new Vector3();
		
		_animTime = 0;
		_animStarFade = 1.5;
		_animTotalTimeTitle = 1.2f;
		_animTotalTime = 0.6f;
		_lstButton = new ArrayList<Button>();
		for(int i = 0; i < MAX_LEVEL; i++){
			// Every level button starts parked off-screen at -120 until initLevel and setPosition
			// place it.
			Button btTemp = new Button(_parent, -120, -120, 0);
			btTemp.setExtraWidth(10);
			_lstButton.add(btTemp);
		}
		
		lstStar = new ArrayList<Integer>(LEVEL_PER_PAGE);
	}

	@Override
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();
		_atlasHome = assetManager.get("all.pak", TextureAtlas.class);
		_imgBackground = loadTexture(assetManager, "level_bg.jpg");
		// Crops the background to its 512 by 768 region and flips it vertically; render then
		// stretches it to the full screen.
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);
	}

	@Override
	public void unload() {
		_fontLevel = null;
		_selectSFX = null;
		_song = null;
		prefs = null;
		_btnHome.setBackground(null);
		_levelActive = null;
		_levelLock = null;
		_iconStarActive = null;
	}

	/**
	 * Runs from update once loading finishes, and again after each resume, so paging is reset and
	 * settings are read again each time.
	 */
	@Override
	public void assignResources() {
		_animTitleTime = 0;
		_pageX = 0;
		_downX = 0;
		AssetManager assetManager = _parent.getAssetManager();
		_fontLevel = assetManager.get("fonts/level.fnt", BitmapFont.class);
		_selectSFX = assetManager.get("sounds/click.ogg", Sound.class);
		_song = assetManager.get("sounds/menu_background.ogg", Music.class);
		prefs = Gdx.app.getPreferences("Settings");
		_island = "";
		// With _island empty, the unlock key for level n is just the number n. Level 1 is forced
		// unlocked here, so the scan in update always finds at least one open level.
		prefs.putBoolean(_island + "1", true);
		prefs.flush();
		_btnClicked = null;
		if(prefs.getBoolean("Music", true)){
			// The song starts only if it is not already playing, so coming back to this screen
			// does not restart it.
			if(!_song.isPlaying()){
				_song.setLooping(true);
				_song.play();
			}
		}
		else{
			if(_song.isPlaying()){
				_song.stop();
			}
		}
		_playSoundEffect = prefs.getBoolean("Effect", true);
		_levelActive = _atlasHome.findRegion("open_trunk");
		_levelLock = _atlasHome.findRegion("close_trunk");
		_iconStarActive = _atlasHome.findRegion("star_active");
		_iconStar = _atlasHome.findRegion("star_grey");
		_iconStarInactive = _atlasHome.findRegion("star_inactive");
		_trPage = _atlasHome.findRegion("paging");
		_trPageActive = _atlasHome.findRegion("paging_active");
		
		TextureRegion iconTemp = _atlasHome.findRegion("button-home");
		_btnHome.setBackground(iconTemp);
		
		iconTemp = _atlasHome.findRegion("btn_store");
		_btnStore.setBackground(iconTemp);
				
		Gdx.input.setInputProcessor(this);
		
		_parent.showAdv();
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading){
			// AssetManager.update returns true once every queued asset is loaded, so resources are
			// assigned and the grid built at the end of each Loading phase.
			if (_parent.getAssetManager().update()) {
				assignResources();
				initLevel();
				_animTime = 0;
				_state = State.StarFade;
			}
		}
		else{
			if(_state != State.Wait){
				if(_state == State.StarFade){
					_animTime += deltaT;
					if(_animTime >= _animStarFade){
						_animTime = 0;
						// last unlocked level, used to scroll to its page
						int nInActive = MAX_LEVEL;
						// Stops at the first locked level i and takes i - 1. With levels 1 to 15
						// unlocked this gives 15, and (15 - 1) / 12 = 1, so the grid scrolls one
						// screen width. With all 96 unlocked, 95 / 12 = 7 selects the last page.
						for(int i = 1; i <=MAX_LEVEL; i++){
							if(!prefs.getBoolean(_island + i, false)){
								nInActive = i - 1;
								break;
							}
						}
						_gapX = ((nInActive - 1) / LEVEL_PER_PAGE) * PikachuApp.SCREEN_WIDTH;
						if(_gapX > 0){
							_state = State.TransitionLevel;
						}
						else{
							_state = State.Wait;
						}
					}
				}
				else if(_state == State.TransitionLevel){
					_animTime += deltaT;
					if(_animTime >= _animTotalTime){
						_state = State.Wait;
						_animTime = 0;
						
						// Commits the move. After a 150-unit drag released past MAX_GAP, _gapX is
						// SCREEN_WIDTH - 150, so dragX + _gapX adds exactly one screen.
						_pageX += dragX + _gapX;
						// Integer division truncates before Math.round sees the value, and
						// multiplying back snaps _pageX to a page boundary. dragX is then cleared
						// so that setPosition lays the grid out from _pageX alone.
						_pageX = Math.round(_pageX / PikachuApp.SCREEN_WIDTH) * PikachuApp.SCREEN_WIDTH;
						dragX = 0;
						setPosition(0);
					}
					else{
						// setPosition adds this eased offset on top of the dragX still held, so
						// the grid moves on from where the finger left it.
						int k = Math.round(Animation.easeLinear(_animTime, 0, _gapX, _animTotalTime));
						setPosition(k);
					}
				}
			}
			// Navigation waits for the pressed button's animation to finish. Clearing _btnClicked
			// afterwards lets touchDown accept a new press.
			if(_btnClicked != null &&_btnClicked.isAnimFinish()){
				if(_btnClicked == _btnHome){
					if(_song.isPlaying()){
						_song.stop();
					}
					_parent.changeState("StateMenu");
				}
				else if(_btnClicked == _btnStore){
					if(_song.isPlaying()){
						_song.stop();
					}
					prefs.putBoolean("IsHome", false);
					prefs.flush();
					_parent.changeState("StateShop");
				}
				else {
					// _lstButton is in level order, so index + 1 is the level number. A tap on a
					// locked level is dropped without a state change.
					int selectedLevel = _lstButton.indexOf(_btnClicked) + 1;
					if(prefs.getBoolean(_island + (selectedLevel), false)){
						prefs.putInteger("CurrentLevel", selectedLevel);
						prefs.flush();
						if(_song.isPlaying()){
							_song.stop();
						}
						_parent.changeState("StateGame");
					}
				}
				_btnClicked = null;
			}
			_animTitleTime += deltaT;
			// Subtracting instead of zeroing carries the overshoot into the next 1.2 cycle.
			if(_animTitleTime >= _animTotalTimeTitle){
				_animTitleTime -= _animTotalTimeTitle;
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		if(_state != State.Loading){
			batch.draw(_imgBackground, 0.0f, 0.0f, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
			// This is the index of the highlighted page dot; _pageX is a multiple of the screen
			// width once a transition settles.
			int pageActive = _pageX/PikachuApp.SCREEN_WIDTH;
			int count = MAX_LEVEL / LEVEL_PER_PAGE;
			for(int k = 0; k < count; k++){
				for(int jj = 0; jj < LEVEL_PER_PAGE/3; jj++){
					
					for(int ii = 0; ii < 3; ii++){
						
						int nLevel = jj * 3 + ii + k * LEVEL_PER_PAGE;
						Button btnTemp = _lstButton.get(jj * 3 + ii + k * LEVEL_PER_PAGE);
						float p;
						// During StarFade the alpha rises linearly from 0 to 1 over 1.5; every
						// other state draws the grid opaque. The colour is reset after each
						// button, so the home and store buttons stay opaque.
						if(_state == State.StarFade){
							p = (float) (_animTime / _animStarFade);
						}
						else{
							p = 1;
						}
						batch.setColor(1, 1, 1, p);
						btnTemp.render();
						GlyphLayout bound = new GlyphLayout(_fontLevel, ""+(jj * 3 + ii + k * LEVEL_PER_PAGE + 1));
						// Centres the level number on x + 80 by subtracting half of its measured
						// width.
						_fontLevel.draw(batch, ""+(jj * 3 + ii + k * LEVEL_PER_PAGE + 1), btnTemp.getX() + 80-bound.width/2, btnTemp.getY() + 47);
						
						// initLevel fills lstStar before render leaves the Loading branch. It
						// holds -1 for a locked level and the saved star count otherwise; a count
						// of 2 draws two active stars, then one grey star, 33 apart.
						int nStar = lstStar.get(nLevel);
						double dx = btnTemp.getX() + 29;
						double dy = btnTemp.getY() + 119;
						if(nStar >= 0){
							for(int l = 1; l<=3; l++){
								if(nStar >= l){
									batch.draw(_iconStarActive, (int)(dx + (l-1)*33), (int)dy);
								}
								else{
									batch.draw(_iconStar, (int)(dx + (l-1)*33), (int)dy);
								}
							}
						}
						else{
							for(int l = 1; l<=3; l++){
								batch.draw(_iconStarInactive, (int)(dx + (l-1)*33), (int)dy);
							}
						}
						
						batch.setColor(1, 1, 1, 1);
					}
				}
				
				// The page dots start at x = 190 and sit 35 apart, one per page.
				if(k == pageActive){
					batch.draw(_trPageActive, k * 35 + 190, 786);
				}
				else{
					batch.draw(_trPage, k * 35 + 190, 786);
				}
			}
			
			_btnHome.render();
			_btnStore.render();
		}
		else{
			batch.draw(_imgBackground, 0.0f, 0.0f, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
		}
	}
	/**
	 * This is the top-left of the first cell on page 0. It shares its name with the method below,
	 * which Java allows because fields and methods have separate namespaces.
	 */
	private Coord initLevel = new Coord(56, 114);
	private List<Integer> lstStar;
	/**
	 * Must run after assignResources, because it reads prefs and the trunk textures. Clearing
	 * lstStar first keeps exactly one entry per level when loading repeats after resume.
	 */
	private void initLevel(){
		lstStar.clear();
		int count = MAX_LEVEL / LEVEL_PER_PAGE;
		for(int k = 0; k < count; k++){
			int x = (initLevel.x + k * PikachuApp.SCREEN_WIDTH);
			for(int jj = 0; jj < LEVEL_PER_PAGE/3; jj++){
				for(int ii = 0; ii < 3; ii++){
					int nLevel = jj * 3 + ii + k * LEVEL_PER_PAGE;
					Button btnTemp = _lstButton.get(jj * 3 + ii + k * LEVEL_PER_PAGE);
					btnTemp.setPosition(ii * ICON_LEVEL_W + x, initLevel.y + (jj) * ICON_LEVEL_H);
					boolean isLevelActive = prefs.getBoolean(_island+(nLevel + 1), false);
					if(isLevelActive) {
						btnTemp.setBackground(_levelActive,137, 160);
						lstStar.add(prefs.getInteger(_island+"Star" + (nLevel + 1), 0));
					}
					else {
						btnTemp.setBackground(_levelLock,137, 160);
						lstStar.add(-1);
					}
				}
			}
			
		}
	}
	
	private void playSoundSelected(){
		if(_playSoundEffect){
			_selectSFX.play();
		}
	}
	
	/**
	 * Shifts every button left by the page offset, the live drag and extra, so positive values
	 * reveal later pages.
	 */
	private void setPosition(int extra){
		int count = MAX_LEVEL / LEVEL_PER_PAGE;
		for(int k = 0; k < count; k++){
			int x = (initLevel.x + k * PikachuApp.SCREEN_WIDTH  - _pageX - dragX -extra);
			for(int jj = 0; jj < LEVEL_PER_PAGE/3; jj++){
				for(int ii = 0; ii < 3; ii++){
					Button btnTemp = _lstButton.get(jj * 3 + ii + k * LEVEL_PER_PAGE);
					btnTemp.setPosition(ii * ICON_LEVEL_W + x, initLevel.y + (jj) * ICON_LEVEL_H);
				}
			}
		}
	}
	

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Ignores presses during Loading or while an earlier press is still animating. Level
		// buttons are tested only on release, so a drag is not taken for a tap.
		if(button == Buttons.LEFT && _btnClicked == null && _state != State.Loading){
			_isClicked = true;
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);
			
			// touchDragged measures dragX from this world-space start point.
			_downX = _mousePos.x;
			
			if(_btnHome.isClicked((int)_mousePos.x, (int)_mousePos.y)){
				playSoundSelected();
				_btnClicked = _btnHome;
			}
			else if(_btnStore.isClicked((int)_mousePos.x, (int)_mousePos.y)){
				playSoundSelected();
				_btnClicked = _btnStore;
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if(button == Buttons.LEFT && _isClicked){
			_isClicked = false;
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);
			if(_state == State.Wait || _state == State.StarFade){
				// A drag over MAX_GAP completes the move to the next or previous page; otherwise
				// the drag is undone. 4480 is the last page's offset.
				if(dragX > MAX_GAP && _pageX < 4480){
					_gapX = (PikachuApp.SCREEN_WIDTH - dragX);
				}
				else if (dragX < -MAX_GAP && _pageX > 0){
					_gapX = -(dragX + PikachuApp.SCREEN_WIDTH);
				}
				else{
					_gapX = -dragX;
				}
				// Every release starts a TransitionLevel, even a tap, and the transition eases out
				// whatever drag remains.
				_animTime = 0;
				_state = State.TransitionLevel;
				// A drag under 20 units counts as a tap. The matching level button goes into
				// _btnClicked, and update opens the level after the button's animation.
				if(Math.abs(dragX) < 20){
					for(int i = 0; i < MAX_LEVEL; i++){
						if(_lstButton.get(i).isClicked((int)_mousePos.x, (int)_mousePos.y)){
							_btnClicked = _lstButton.get(i);
							playSoundSelected();
							return false;
						}
					}
				}
			}
		}
		return false;
	}
	

	@Override
	public boolean keyDown(int keycode) {
		// Back leaves for the menu at once, without waiting for a button animation.
		if(keycode == Keys.BACK){
			_parent.changeState("StateMenu");
		}
		return false;
	}
	
	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		_mousePos.x = x;
		_mousePos.y = y;
		_parent.unproject(_mousePos);
		if(_isClicked){
			// dragX is positive when the finger moves left, which scrolls toward later pages.
			dragX = (int) (_downX - _mousePos.x);
			setPosition(0);
		}
		
		return false;
	}
	
	@Override
	public void resume(){
		// Going back to Loading makes update poll the asset manager again and rerun
		// assignResources and initLevel. prefs is null before the first assignResources and after
		// unload, so the song is touched only when resources exist.
		_state = State.Loading;
		
		if(prefs != null){
			if(prefs.getBoolean("Music", true) && !_song.isPlaying()){
				_song.setLooping(true);
				_song.play();
			}
		}
	}
	
	@Override
	public void pause(){
		// The song is null before resources are first assigned and after unload.
		if(_song != null && _song.isPlaying()){
			_song.stop();
		}
	}
	

}

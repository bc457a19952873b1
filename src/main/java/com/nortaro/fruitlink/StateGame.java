/*
 * Runs the play screen of a tile-linking puzzle built on libGDX: update() walks a timed state
 * machine through loading, board slide-in, intro, start banner, selection, removal, falling,
 * refresh, time-up and the win or game-over dialogs, while render() draws the board and HUD for
 * whichever state is current. touchDown() turns taps into booster use or cell selection. A found
 * pair is stored as a path in _result and its cells are queued in _lstDeleteCells. The pair is
 * scored when the disappear phase ends, then deleted, and the Board works out how the remaining
 * cells fall. Booster counts are saved in the "Settings" preferences under keys prefixed by the
 * game mode name, and load() must have fetched the atlases before update() sees the asset manager
 * finish and calls assignResources().
 */
package com.nortaro.fruitlink;

import static com.nortaro.fruitlink.PikachuApp.SCREEN_HEIGHT;
import static com.nortaro.fruitlink.PikachuApp.SCREEN_WIDTH;

import com.nortaro.fruitlink.Board.FallType;
import com.nortaro.fruitlink.LevelInfo.TargetMode;
import com.nortaro.fruitlink.Square.Gift;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Game screen state: owns the Board, every animation timer and the booster buttons, and advances
 * them from update(), render() and the input callbacks.
 */
public class StateGame extends com.nortaro.fruitlink.State {

	/**
	 * resetGame picks the mode from the stored CurrentLevel: positive means Campaign, -1
	 * FreeStyle, -2 Endless. The enum name also prefixes preference keys, e.g. "CampaignHint".
	 */
	public enum GameMode {
		Campaign, FreeStyle, Endless
	};

	/**
	 * Each value is mapped to one sound clip in playEffectSound. None plays nothing.
	 */
	public enum SoundType {
		None, Select, Fall, Match, MatchSpecial, Explostion, LowerTime
	}

	/**
	 * Phases run by update(). Most of them end after _animTime passes a fixed duration. Loading
	 * lasts until the asset manager reports every asset loaded.
	 */
	public enum State {
		Loading, InitialGame, StartIn, StartOut, StartView, Wait, SelectedCell, ChangingGems, DisappearingCell, DisplayLink, FallingCell, TimeFinished, FinishGame, PauseGame, RefreshBoard, RefreshBoardOut, GameOver, Intro, IntroIn, IntroOut, HelpInfoIn, HelpInfo, HelpInfoOut,
	}

	/**
	 * Passed as the change argument to easeOutCubic during InitialGame, so the board slides 700 px
	 * left from SCREEN_WIDTH.
	 */
	private static final int gemsInitialToX = -700;

	/**
	 * Pixel origin of cell (0,0). Cell (i,j) is drawn at gemsInitial + (i*CELL_W, j*CELL_W). The
	 * field is static, and the InitialGame animation rewrites its x, so every position and hit
	 * test follows the slide.
	 */
	private static Vector2 gemsInitial = new Vector2(640, 0);

	/**
	 * Fetched as "Settings" in resetGame. It is written and flushed on every booster change.
	 */
	public Preferences prefs;

	private TextureRegion _imgBackground;

	private TextureRegion _trGold;

	public GameMode mode;

	private TextureRegion _trTime;

	private TextureRegion _trLinkHor;

	private TextureRegion _trLinkVer;

	private TextureRegion _trLinkSelect;

	private TextureRegion _trBoom;

	private TextureRegion _trRefresh;

	private TextureRegion _trCoin;

	private TextureRegion _trAngle1;

	private TextureRegion _trAngle2;

	private TextureRegion _trAngle3;

	private TextureRegion _trAngle4;

	private TextureRegion _trCoinBound;

	private TextureRegion _trHint;

	private TextureRegion _trTargetBound;

	private TextureRegion _loadingBg;

	private TextureRegion _loadingActive;

	private int _points;

	/**
	 * Starts from the stored mode+"Coin" value in resetGame and is raised by one for each Coin
	 * gift collected.
	 */
	public int _coins;

	private Button _btnHint;

	private Button _btnRefresh;

	private Button _btnTime;

	private Button _btnBoom;

	private Button _btnPause;

	private TextureRegion _trHeartTarget;

	private BitmapFont _fontQuick;

	/**
	 * Shown coin count. Each update moves it one step toward _coins, so the number counts up on
	 * screen.
	 */
	private int _drawCoin;

	private int _drawPoint;

	private double _animZoomHintTime;

	private double _animZoomSelectTime;

	private BitmapFont _fontPlus;

	private BitmapFont _fontLevel;

	private TextureRegion _trHeartBound;

	private BitmapFont _fontScore;

	private TextureRegion _trHeart;

	/**
	 * Seconds since the last score pulse. It is reset to 0 on scoring and set to 9999 at reset, so
	 * the heart is at rest until the next score. It drives the heart icon and the score bar while
	 * it is below _animTotalTime.
	 */
	private double _animHeart;

	private double _animCoin;

	private TextureRegion _trGoldTarget;

	/**
	 * Armed by the boom button. The next tap on the board destroys the cell under it, all other
	 * boosters are refused until then, and render dims the screen with a prompt.
	 */
	private boolean _bActiveBoom;

	private TextureRegion _imgSelector;

	private double _animTime;

	private double _animTotalTime;

	private double _animTotalInitTime;

	private double _animHelpTime;

	private double _animTotalRefreshTime;

	private double _animHintTime;

	private double _animHintTotalTime;

	/**
	 * Makes sure each result dialog is built only once per game, even though update runs its
	 * branch every frame while the state stays FinishGame or GameOver.
	 */
	private boolean _isShowWinDialog;

	private boolean _isShowGameOverDialog;

	private double _animTotalZoomHintTime;

	private State _state;

	/**
	 * Combo count. It goes up when a match comes within 1.3 s of the previous one and drops to 0
	 * otherwise; each level adds 5 points per matched cell.
	 */
	private int _multiplier;

	/**
	 * Cell size in pixels, used for every cell to screen mapping in both directions. It also sets
	 * the 38 px rotation centre of link pieces.
	 */
	private final int CELL_W = 76;

	private Board _board;

	/**
	 * Cell images keyed by the square type's toString ("Type1".."Type32" and "stone"). Squares
	 * whose type has no entry are skipped when drawing.
	 */
	Hashtable<String, TextureRegion> _imgHash = new Hashtable<String, TextureRegion>();

	private TextureAtlas _atlasIcon;

	private TextureAtlas _atlasAll;

	private TextureAtlas _atlasSprite;

	private boolean _isDrawLink;

	/**
	 * First and last cell of the path chosen by showHint. They are highlighted while _animHintTime
	 * is below _animHintTotalTime.
	 */
	private Coord _coordHint;

	private Coord _coordHintEnd;

	/**
	 * (-1,-1) means nothing is selected. The second coordinate is replaced on every tap made while
	 * a cell is selected.
	 */
	private Coord _selectedSquareFirst;

	private Coord _selectedSquareSecond;

	/**
	 * Cells to delete from the board when the DisappearingCell phase ends. The list is cleared
	 * right after.
	 */
	private List<Coord> _lstDeleteCells;

	/**
	 * Cells of the current match: the link path from the Board for a normal pair, or the destroyed
	 * fruit and its partner for a boom. Its first and last entries are what get scored.
	 */
	private Match _result;

	private ArrayList<FloatingScore> _floatingScores;

	/**
	 * When the remaining time drops below this many seconds, the warning sound starts.
	 */
	private final int LOWER_TIME = 10;

	private Vector3 _mousePos = null;

	private List<IEffect> _lstEffects;

	private ParticleEffect _effect;

	private ParticleEffect _winEffect;

	/**
	 * Play clock. It only advances in Wait and SelectedCell, so animations, dialogs and pauses do
	 * not count toward combos, rocks or Endless insertions.
	 */
	private double _currentTime;

	/**
	 * Starts at 9999 so the first match of a game can never count as a combo (|0 - 9999| is not
	 * below 1.3).
	 */
	private double _lastSuccessTime;

	/**
	 * Seconds since the time booster was used. 9999 keeps the progress-bar pulse idle.
	 */
	private double _animIncreaseTime = 9999;

	/**
	 * Endless mode: seconds between random cell insertions. resetGame sets it to 1.5 and it
	 * shrinks by 0.05 at each speed-up.
	 */
	private double _animEndless = 2.0f;

	/**
	 * Endless mode: insertions made since the last speed-up.
	 */
	private int _totalCellRadomEndless = 0;

	private double _animLastRandomTime = 0;

	/**
	 * Endless mode: how many insertions trigger the next speed-up. It starts at 10 and grows by 5
	 * each time.
	 */
	private int _randomPerUnit = 0;

	/**
	 * Play-clock second at which the next random rock appears. The next one is scheduled
	 * _rockPerTime seconds later.
	 */
	private int _rockTime;

	private int _rockPerTime;

	/**
	 * Countdown in seconds for the Time, TimeGold and Collect targets. It is 0 for the other
	 * targets, which also turns off the gift shake.
	 */
	private double _remainingTime;

	/**
	 * Star bursts started for each matched cell. They are updated and drawn every frame and
	 * dropped once complete.
	 */
	private ArrayList<ParticleEffect> _effects;

	private ArrayList<ParticleEffect> _winEffects;

	private TextureRegion _trWorm;

	private TextureRegion _trLevel;

	private TextureRegion _trEndless;

	private TextureRegion _trFreeStyle;

	private Sound _sfSelect;

	private Sound _sfMatch1;

	private boolean _playSoundEffect;

	private TextureRegion _trCharacter;

	private TextureRegion _trMissionBg;

	private BitmapFont _fontIntro;

	private Music _song;

	private TextureRegion _trBoosterTip;

	private BitmapFont _fontBoard;

	private TextureRegion _trMask;

	private Sound _sfFall;

	private Sound _sfLowerTime;

	private Sound _sfExplosion;

	private Sound _sfMatch2;

	private Sound _failSFX;

	private TextureRegion _blurBg;

	public LevelInfo _levelInfo;

	public int _collectGold;

	private boolean _isPlayingSong;

	private GameOverDlg _gameOverDlg;

	private WinGameDlg _scoreTable;

	private PauseGameDlg _pauseGameDlg;

	/**
	 * State saved by pauseGame and restored by resumeGame.
	 */
	private State _oldState;

	/**
	 * True while the low-time warning has been started. This stops decreaseTime from restarting it
	 * every frame; pausing or adding time clears it.
	 */
	private boolean _isPlayLowerTime;

	/**
	 * Vertical offsets cycled by gift icons to make them shake.
	 */
	private static final int[] arShake = { 0, 2, 0, -2 };

	/**
	 * Needs load() to have run, because it reads regions from the three atlases. update calls it
	 * once the asset manager has finished, while the state is still Loading.
	 */
	@Override
	public void assignResources() {
		super.assignResources();
		AssetManager assetsManager = _parent.getAssetManager();

		_fontLevel = assetsManager.get("fonts/level1.fnt", BitmapFont.class);

		_fontScore = assetsManager.get("fonts/score.fnt", BitmapFont.class);

		_fontPlus = assetsManager.get("fonts/score.fnt", BitmapFont.class);

		_fontQuick = assetsManager.get("fonts/combo.fnt", BitmapFont.class);

		_fontFloatScore = assetsManager
				.get("fonts/plus.fnt", BitmapFont.class);

		_fontIntro = assetsManager.get("fonts/intro.fnt", BitmapFont.class);

		_fontBoard = assetsManager.get("fonts/board.fnt", BitmapFont.class);

		_imgSelector = _atlasIcon.findRegion("select");
		// Fills the image table for the 32 fruit types. Each key matches a square type name.
		for (int i = 1; i <= 32; i++) {
			TextureRegion texture = _atlasIcon.findRegion("Type" + i);
			_imgHash.put("Type" + i, texture);
		}

		TextureRegion texture = _atlasIcon.findRegion("stone");
		_imgHash.put("stone", texture);

		_loadingBg = _atlasAll.findRegion("time-bar-grey");
		_loadingActive = _atlasAll.findRegion("time-bar-active");

		TextureRegion _trTemp = _atlasAll.findRegion("pause");
		_btnPause.setBackground(_trTemp, 62, 64);

		_trTemp = _atlasAll.findRegion("btn_hand");
		_btnHint.setBackground(_trTemp, 67, 68);

		_trTemp = _atlasAll.findRegion("button-refresh");
		_btnRefresh.setBackground(_trTemp, 67, 68);

		_trTemp = _atlasAll.findRegion("button-time");
		_btnTime.setBackground(_trTemp, 67, 68);

		_trTemp = _atlasAll.findRegion("button-boom");
		_btnBoom.setBackground(_trTemp, 67, 68);

		_trBoosterTip = _atlasSprite.findRegion("booster_tip");

		_trHeart = _atlasAll.findRegion("heart");
		_trCoin = _atlasAll.findRegion("coin");
		_trHeartBound = _atlasAll.findRegion("heart_bound");
		_trCoinBound = _atlasAll.findRegion("coin_bound");
		_trTargetBound = _atlasAll.findRegion("target_bound");
		_trBoom = _atlasAll.findRegion("icon_boom");
		_trRefresh = _atlasAll.findRegion("icon_refresh");
		_trGold = _atlasAll.findRegion("gold");
		_trHint = _atlasAll.findRegion("icon_hint");
		_trTime = _atlasAll.findRegion("icon_time");
		_trAngle1 = _atlasIcon.findRegion("angle1");
		_trAngle2 = _atlasIcon.findRegion("angle2");
		_trAngle3 = _atlasIcon.findRegion("angle3");
		_trAngle4 = _atlasIcon.findRegion("angle4");
		_trLinkHor = _atlasIcon.findRegion("link_hor");
		_trLinkVer = _atlasIcon.findRegion("link_ver");
		_trLinkSelect = _atlasIcon.findRegion("link_select");
		_trMissionBg = _atlasSprite.findRegion("mission_bg");
		_trCharacter = _atlasSprite.findRegion("character4");

		_trWorm = _atlasAll.findRegion("worm");

		_trHeartTarget = _atlasAll.findRegion("heart_target");
		_trGoldTarget = _atlasAll.findRegion("gold");
		_trLevel = _atlasAll.findRegion("level_text");
		_trEndless = _atlasAll.findRegion("endless_text");
		_trFreeStyle = _atlasAll.findRegion("freestyle_text");

		_blurBg = _atlasAll.findRegion("blur");

		_btnHint.setFont(_fontPlus);
		_btnRefresh.setFont(_fontPlus);
		_btnTime.setFont(_fontPlus);
		_btnBoom.setFont(_fontPlus);

		_sfMatch1 = assetsManager.get("sounds/match.ogg", Sound.class);
		_sfSelect = assetsManager.get("sounds/select.ogg", Sound.class);
		_sfLowerTime = assetsManager.get("sounds/lowerTime.ogg", Sound.class);
		_song = assetsManager.get("sounds/background.ogg", Music.class);

		_sfMatch2 = assetsManager.get("sounds/match_special.ogg", Sound.class);
		_sfFall = assetsManager.get("sounds/fall.ogg", Sound.class);
		_sfExplosion = assetsManager.get("sounds/explosion.ogg", Sound.class);
		// The star effect is loaded once here and then copied for each match and each win burst.
		_effect.load(Gdx.files.internal("effects/star-effect2.p"), _atlasAll);
		_winEffect = new ParticleEffect(_effect);

		// Runs only after the sounds and button backgrounds are assigned, because resetGame stops
		// sounds and plays the song.
		resetGame();

		Gdx.input.setInputProcessor(this);
	}

	private BitmapFont _fontFloatScore;

	/**
	 * Builds the buttons, board and lists before any asset exists. The state starts at Loading, so
	 * update only polls the asset manager until assignResources can run.
	 */
	public StateGame(PikachuApp mainApp) {
		super(mainApp);
		_state = State.Loading;
		mode = GameMode.Campaign;

		initButton();

		_board = new Board();

		_selectedSquareFirst = new Coord(-1, -1);
		_selectedSquareSecond = new Coord(-1, -1);
		_lstDeleteCells = new ArrayList<Coord>();
		_floatingScores = new ArrayList<FloatingScore>();

		_mousePos = new Vector3();

		_lstEffects = new ArrayList<IEffect>();
		_effect = new ParticleEffect();

		_effects = new ArrayList<ParticleEffect>();
		_winEffects = new ArrayList<ParticleEffect>();

		_playSoundEffect = true;
		_levelInfo = new LevelInfo();
		_isPlayLowerTime = false;

		initGame();
	}

	/**
	 * Fetches textures and atlases that must already be queued in the asset manager.
	 * assignResources later takes regions from these atlases.
	 */
	@Override
	public void load() {
		AssetManager assetsManager = _parent.getAssetManager();

		_imgBackground = loadTexture(assetsManager, "play_bg.jpg");
		// Crops the background to 512x768 and flips it vertically. It is then stretched to the
		// full screen when drawn.
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);

		_trMask = loadTexture(assetsManager, "mask.png");
		_trMask.setRegion(0, 0, 512, 768);
		_trMask.flip(false, true);

		_atlasIcon = assetsManager.get("icon.pak", TextureAtlas.class);

		_atlasAll = assetsManager.get("all.pak", TextureAtlas.class);

		_atlasSprite = assetsManager.get("sprite.pak", TextureAtlas.class);
	}

	/**
	 * Clears references and button backgrounds only; nothing here disposes assets.
	 */
	@Override
	public void unload() {
		prefs = null;
		_fontScore = null;
		_imgSelector = null;
		_scoreTable = null;
		_gameOverDlg = null;
		_pauseGameDlg = null;
		_sfMatch1 = null;
		_sfSelect = null;
		_sfLowerTime = null;
		_song = null;
		_blurBg = null;
		_sfMatch2 = null;
		_failSFX = null;
		_btnHint.setBackground(null);
		_btnRefresh.setBackground(null);
		_btnTime.setBackground(null);
		_btnPause.setBackground(null);
	}

	/**
	 * Runs one frame: advances particles, the play clock and the current phase's timer, then the
	 * HUD counters. While the state is Loading it only polls the asset manager.
	 */
	@Override
	public void update(double deltaT) {
		// Converts the pointer from screen to world coordinates every frame.
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		_parent.unproject(_mousePos);
		if (_state != State.Loading) {

			// Match particles advance on real frame time. Win particles advance only once no match
			// particle is left, the same rule render uses to draw them.
			int numParticles = _effects.size();
			for (int i = 0; i < numParticles; i++) {
				_effects.get(i).update(Gdx.graphics.getDeltaTime());
			}

			if (numParticles == 0) {
				numParticles = _winEffects.size();
				for (int i = 0; i < numParticles; i++) {
					_winEffects.get(i).update(Gdx.graphics.getDeltaTime());
				}
			}

			// The clock goes first, so a time-up or Endless game end takes effect in the same
			// frame before the phase chain runs.
			decreaseTime(deltaT);
			removeEndedFloatingScores();
			removeEndedParticles();
			// Intro chain: InitialGame (1 s slide-in) leads to IntroIn in Campaign or straight to
			// StartIn otherwise. With _animTotalTime at 0.3, StartIn takes 0.3 s, StartView 0.6 s
			// and StartOut 0.3 s before Wait.
			if (_state == State.InitialGame) {
				_animTime += deltaT;
				if (_animTime >= _animTotalInitTime) {
					if (mode == GameMode.Campaign) {
						_state = State.IntroIn;
					} else {
						_state = State.StartIn;
					}
					_board.endAnimation();
					_animTime = 0;
				}
			} else if (_state == State.StartIn) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.StartView;
					_animTime = 0;
				}
			} else if (_state == State.StartView) {
				_animTime += deltaT;
				// The start banner stays twice as long as its fade, 0.6 s.
				if (_animTime >= _animTotalTime * 2) {
					_state = State.StartOut;
					_animTime = 0;
				}
			} else if (_state == State.StartOut) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.Wait;
					_animTime = 0;
				}
			} else if (_state == State.IntroIn) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.Intro;
					_animTime = 0;
				}
			} else if (_state == State.IntroOut) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.StartIn;
					_animTime = 0;
				}
			} else if (_state == State.Intro) {
				_animTime += deltaT;
				// the intro stays on screen for 4 seconds
				if (_animTime >= 4) {
					_state = State.IntroOut;
					_animTime = 0;
				}
			} else if (_state == State.HelpInfoIn) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.HelpInfo;
					_animTime = 0;
				}
			} else if (_state == State.HelpInfo) {
				_animTime += deltaT;
				// The help overlay stays up for 5 seconds before fading out.
				if (_animTime >= 5) {
					_state = State.HelpInfoOut;
					_animTime = 0;
				}
			} else if (_state == State.HelpInfoOut) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.Wait;
					_animTime = 0;
				}
			}

			// After 0.3 s the matched cells are scored, then deleted. Scoring must come first,
			// because createFloatingScores reads the squares' score and gift before the cells are
			// cleared.
			if (_state == State.DisappearingCell) {
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					playEffectSound(SoundType.Match);
					createFloatingScores();
					if (_state == State.FinishGame) {
						return;
					}
					for (Coord c : _lstDeleteCells) {
						_board.del(c.x, c.y);
					}

					_lstDeleteCells.clear();

					if (_isDrawLink) {
						_animTime = 0;
					}

					// An empty board ends the game: a win if the level's target is met, otherwise
					// game over.
					if (_board.checkBoardEmpty()) {
						_animTime = 0;

						if (checkIsFinish()) {
							_state = State.FinishGame;
						} else {
							_state = State.GameOver;
						}
					} else {
						// The Board computes and applies the fall, then FallingCell animates cells
						// from their origin to their destination.
						_board.calcFallMovements();
						_board.applyFall();
						_state = State.FallingCell;
					}
				}
			}

			// When the fall ends, the Board is asked for any remaining pair. If none exists, a
			// centred "No Moves!" banner is shown and the board is reshuffled.
			if (_state == State.FallingCell) {
				_animTime += deltaT;
				if (_animTime >= _animTotalTime) {
					_state = State.Wait;
					_animTime = 0;
					_board.endAnimation();
					_result = _board.solutions();
					if (_result.isEmpty()) {
						_state = State.RefreshBoard;

						GlyphLayout bound = new GlyphLayout(_fontQuick, "No Moves!");
						_floatingScores.add(new FloatingScore(_parent,
								_fontQuick, "No Moves!", (SCREEN_WIDTH - bound.width) / 2,
								(SCREEN_HEIGHT - bound.height) / 2));
					} else {
						_state = State.Wait;
					}
				}
			} else if (_state == State.TimeFinished) {
				_animTime += deltaT;
				if (_animTime >= _animTotalInitTime) {
					_levelInfo.time = _remainingTime;
					_state = State.GameOver;
					_animTime = 0;
				}
			} else if (_state == State.GameOver && !_isShowGameOverDialog) {
				_isShowGameOverDialog = true;
				_isPlayLowerTime = false;
				_sfLowerTime.stop();
				if (_song.isPlaying()) {
					_song.stop();
				}
				_parent.showAdv();
				_gameOverDlg = new GameOverDlg(_parent, _points, _levelInfo, this);
			} else if (_state == State.FinishGame && !_isShowWinDialog) {
				_isShowWinDialog = true;
				_isPlayLowerTime = false;
				_sfLowerTime.stop();
				if (_song.isPlaying()) {
					_song.stop();
				}
				_parent.showAdv();
				_levelInfo.time = _remainingTime;
				_scoreTable = new WinGameDlg(_parent, _points, _levelInfo, this);
			} else if (_state == State.RefreshBoard) {
				_animTime += deltaT;
				if (_animTime >= _animTotalRefreshTime) {
					_board.refreshBoard();
					_animTime = 0;
					_state = State.RefreshBoardOut;
				}
			} else if (_state == State.RefreshBoardOut) {
				_animTime += deltaT;
				if (_animTime >= _animTotalRefreshTime) {
					_animTime = 0;
					_state = State.Wait;
				}
			}
			// These pulse timers stop once they reach the pulse length, so they stay at rest until
			// something resets them to 0.
			if (_animHeart < _animTotalTime) {
				_animHeart += deltaT;
			}
			if (_animCoin < _animTotalTime) {
				_animCoin += deltaT;
			}

			if (_animIncreaseTime < _animTotalTime) {
				_animIncreaseTime += deltaT;
			}

			// The shown score climbs by one per frame, so a +40 takes 40 frames to catch up.
			if (_drawPoint < _points) {
				_drawPoint++;
			}

			if (_drawCoin < _coins) {
				_drawCoin++;
			}

			// A hint lasts 5 s. Its zoom phase wraps every 0.8 s, so the highlight pulses
			// repeatedly.
			if (_animHintTime < _animHintTotalTime) {
				_animHintTime += deltaT;
				_animZoomHintTime += deltaT;
				if (_animZoomHintTime >= _animTotalZoomHintTime) {
					_animZoomHintTime -= _animTotalZoomHintTime;
				}
			}

			// The selection pulse always runs and wraps on the same 0.8 s cycle as the hint.
			_animZoomSelectTime += deltaT;
			if (_animZoomSelectTime >= _animTotalZoomHintTime) {
				_animZoomSelectTime -= _animTotalZoomHintTime;
			}

		} else {
			// update() returns true once every queued asset is loaded. Resources are then assigned
			// and the game starts with the slide-in.
			if (_parent.getAssetManager().update()) {
				assignResources();
				_state = State.InitialGame;
			}
		}

	}

	/**
	 * Removes completed effects in place. Stepping the index and count back keeps the element that
	 * shifts into the freed slot from being skipped.
	 */
	private void removeEndedParticles() {
		int numParticles = _effects.size();
		for (int i = 0; i < numParticles; i++) {
			if (_effects.get(i).isComplete()) {
				_effects.remove(i);
				i--;
				numParticles--;
			}
		}

		numParticles = _winEffects.size();
		for (int i = 0; i < numParticles; i++) {
			if (_winEffects.get(i).isComplete()) {
				_winEffects.remove(i);
				i--;
				numParticles--;
			}
		}
	}

	/**
	 * Same in-place removal for banners and flying icons whose animation has finished.
	 */
	private void removeEndedFloatingScores() {
		int numScores = _floatingScores.size();
		for (int i = 0; i < numScores; i++) {
			if (_floatingScores.get(i).isFinished()) {
				_floatingScores.remove(i);
				i--;
				numScores--;
			}
		}
	}

	/**
	 * Draws back to front: background and HUD, buttons and time bar, selection and link pieces,
	 * cells and gifts, particles, dialogs, start banner, floating texts, sprites, boom mask, then
	 * the intro and help overlays. Later draws cover earlier ones.
	 */
	@Override
	public void render() {

		SpriteBatch batch = _parent.getSpriteBatch();
		if (_state != State.Loading) {
			batch.draw(_imgBackground, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

			// Level info
			if (mode == GameMode.Campaign) {
				batch.draw(_trLevel, 15, 9);
				_fontLevel.draw(batch, "" + _levelInfo.level, 75, 0);
			}else if(mode == GameMode.FreeStyle){
				batch.draw(_trFreeStyle, 19, 9);
			}else if(mode == GameMode.Endless){
				batch.draw(_trEndless, 28, 9);
			}

			float dx = 0, dy = 0;

			// target gold
			if (_levelInfo.mode == TargetMode.Gold || _levelInfo.mode == TargetMode.TimeGold||_levelInfo.mode == TargetMode.ScoreGold) {
				batch.draw(_trTargetBound, 488, 6);
				batch.draw(_trGoldTarget, 475, 4);
				_fontScore.draw(batch, new String(_collectGold + "/"
						+ _levelInfo.targetGold), 531, 12);
			}

			// The point
			batch.draw(_trHeartBound, 180, 6);
			// Heart pulse: the icon grows by up to 6 px on each side horizontally and 4 px
			// vertically. The offsets are subtracted from the position so the icon stays centred.
			if (_animHeart < _animTotalTime) {
				dx = Math.round(Animation.easeInOutZoom(_animHeart, 0, 6,
						_animTotalTime));
				dy = Math.round(Animation.easeInOutZoom(_animHeart, 0, 4,
						_animTotalTime));
				batch.draw(_trHeart, 154 - dx, 1 - dy, 61 + 2 * dx, 57 + 2 * dy);
			} else {
				batch.draw(_trHeart, 154, 1);
			}

			if (_levelInfo.mode == TargetMode.Score) {
				batch.draw(_trTargetBound, 488, 6);
				batch.draw(_trHeartTarget, 478 - dx, 0 - dy, 56 + 2 * dx, 59
						+ 2 * dy);
				_fontScore.draw(batch, new String("" + _levelInfo.nStar1), 539,
						12);
			}

			_fontScore.draw(batch, new String("" + _drawPoint), 219, 12);

			if (mode == GameMode.Campaign) {
				batch.draw(_trCoinBound, 344, 6);
				if (_animCoin < _animTotalTime) {
					dx = Math.round(Animation.easeInOutZoom(_animHeart, 0, 6,
							_animTotalTime));
					dy = Math.round(Animation.easeInOutZoom(_animHeart, 0, 4,
							_animTotalTime));
					batch.draw(_trCoin, 324 - dx, 0 - dy, 56 + 2 * dx,
							61 + 2 * dy);
				} else {
					batch.draw(_trCoin, 324, 0);
				}

				_fontScore.draw(batch, new String("" + _drawCoin), 388, 12);
			}

			_btnHint.render();
			_btnRefresh.render();
			_btnTime.render();
			_btnBoom.render();
			_btnPause.render();

			drawProgressbar(batch);

			// The board is hidden once a result dialog is up.
			if (_state != State.FinishGame && _state != State.GameOver) {
				if (_state == State.SelectedCell) {

					// Subtracting 2 from the zoom offset shifts the pulse range of the selection
					// frame, which is drawn centred on the selected cell.
					dx = Math.round(Animation.easeInOutZoom(_animZoomSelectTime,
							0, 2, _animTotalZoomHintTime)) - 2;
					batch.draw(_trLinkSelect, (int) gemsInitial.x + _selectedSquareFirst.x * CELL_W - dx,
							(int) gemsInitial.y + _selectedSquareFirst.y * CELL_W - dx,
							CELL_W + 2 * dx, CELL_W + 2 * dx);
				} else if (_state == State.DisappearingCell) {
					if (_isDrawLink) {

						int size = _result.size();
						int span_x, extra_x, extra_x2, gap_x;
						float angle;
						TextureRegion temp = null;
						// Paths of three or more points get a piece on each interior cell; the two
						// end cells are the matched fruits.
						if (size >= 3) {
							for (int i = 1; i < size - 1; i++) {

								// If the previous and next points differ in both x and y, the cell
								// is a corner. For prev (2,3), cur (2,4), next (3,4): extra_x = 0
								// + (-1) = -1 and extra_x2 = -1 + 0 = -1. Both are negative and
								// gap_x is 0, so angle4 is used.
								span_x = _result.get(i - 1).x
										- _result.get(i + 1).x;
								if ((_result.get(i - 1).y - _result.get(i + 1).y)
										* span_x != 0) {// not on line
									extra_x = _result.get(i - 1).x
											- _result.get(i).x
											+ _result.get(i - 1).y
											- _result.get(i).y;
									extra_x2 = _result.get(i).x
											- _result.get(i + 1).x
											+ _result.get(i).y
											- _result.get(i + 1).y;
									gap_x = _result.get(i - 1).x
											- _result.get(i).x;
									// The signs of the incoming and outgoing step sums choose one
									// of four corner images. gap_x settles the cases where equal
									// signs fit two corners.
									if (extra_x > 0 && extra_x2 < 0) {
										temp = _trAngle1;
									} else if (extra_x < 0 && extra_x2 < 0) {
										if (gap_x < 0) {
											temp = _trAngle2;
										} else {
											temp = _trAngle4;
										}
									} else if (extra_x < 0 && extra_x2 > 0) {
										temp = _trAngle3;
									} else if (extra_x > 0 && extra_x2 > 0) {
										if (gap_x > 0) {
											temp = _trAngle4;
										} else {
											temp = _trAngle2;
										}
									}
									angle = 0;
								} else {
									// Straight segment: a shared x means a vertical piece,
									// otherwise a horizontal one, rotated 0 or 180 degrees.
									if (_result.get(i).x == _result.get(i + 1).x) {
										temp = _trLinkVer;
										if (_result.get(i).x > _result
												.get(i + 1).x) {
											
											angle = 0;
										} else {
											
											angle = 180;
										}

									} else {
										temp = _trLinkHor;
										if (_result.get(i).y > _result
												.get(i + 1).y) {
											
											angle = 0;
										} else {
											
											angle = 180;
										}

									}
								}
								// The piece is rotated about (38,38), the centre of a 76 px cell.
								batch.draw(temp, gemsInitial.x + _result.get(i).x * CELL_W,
										gemsInitial.y + _result.get(i).y
												* CELL_W, 38, 38, CELL_W, CELL_W,
										1, 1, angle);
							}
						}
					}
				}

				// Only inner cells 1..col-2 and 1..row-2 are drawn. The outer ring is never shown,
				// and overGem keeps taps out of it too.
				int col_count = _board.col, row_count = _board.row;
				for (int i = 1; i < col_count - 1; i++) {
					for (int j = 1; j < row_count - 1; j++) {
						TextureRegion img = _imgHash.get(_board.getSquare(i, j)
								.getType().toString());
						if (img != null) {
							int dw = 0;
							float imgX = gemsInitial.x + i * CELL_W;
							float imgY = gemsInitial.y + j * CELL_W;
							Color imgColor = new Color(1, 1, 1, 1);

							// During the slide-in, the shared origin itself is eased from
							// SCREEN_WIDTH by -700 over 1 s, which moves every cell at once.
							if (_state == State.InitialGame) {
								gemsInitial.x = Animation.easeOutCubic(_animTime,
										SCREEN_WIDTH, gemsInitialToX, _animTotalInitTime);
							} else if (_state == State.TimeFinished) {
								// Time-up: each cell eases down from its row toward the 10..16
								// rows set by gemsOutScreen, so it leaves the screen.
								imgY = Animation.easeInQuad(_animTime, gemsInitial.y
										+ (_board.getSquares()[i][j].origY * CELL_W),
										_board.getSquares()[i][j].destY * CELL_W, _animTotalInitTime);
							} else if (_state == State.Wait
									|| _state == State.SelectedCell) {
								// Hinted cells get the selector frame, grown by the zoom offset on
								// every side, and the fruit is enlarged by the same amount.
								if (_animHintTime < _animHintTotalTime) {
									if ((i == _coordHint.x && j == _coordHint.y)
											|| (i == _coordHintEnd.x && j == _coordHintEnd.y)) {
										dx = Math.round(Animation.easeInOutZoom(_animZoomHintTime, 0, 6,
												_animTotalZoomHintTime));
										dw = Math.round(dx) * 2;
										imgX -= dx;
										imgY -= dx;
										batch.draw(_imgSelector,
												imgX,
												imgY,
												dw + CELL_W, dw + CELL_W);
									}
								}
							} else if (_state == State.FallingCell
									&& _board.getSquare(i, j).mustFall) {
								// Falling cells move on the axis given by the Board's fall
								// direction, easing from their origin cell over the change destY
								// or destX times CELL_W.
								if (_board.fallType == FallType.Bottom
										|| _board.fallType == FallType.Top) {
									imgY = Animation.easeOutQuad(
											_animTime,
											gemsInitial.y + _board.getSquares()[i][j].origY * CELL_W,
											_board.getSquares()[i][j].destY * CELL_W, _animTotalTime);
								} else if (_board.fallType == FallType.Left
										|| _board.fallType == FallType.Right) {
									imgX = Animation.easeOutQuad(_animTime,
											gemsInitial.x + _board.getSquares()[i][j].origX * CELL_W,
											_board.getSquares()[i][j].destX * CELL_W, _animTotalTime);
								}

							} else if (_state == State.RefreshBoard) {
								// Reshuffle gathers each cell toward the centre point (4.5, 5) in
								// cell units. For column 2 the x change is (4.5 - 2) * 76 = 190
								// px.
								imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + i * CELL_W,
										(float) ((4.5 - i) * CELL_W), _animTotalRefreshTime);
								imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + j * CELL_W,
										(5 - j) * CELL_W, _animTotalRefreshTime);
							} else if (_state == State.RefreshBoardOut) {
								imgX = Animation.easeOutQuad(_animTime, (float) (gemsInitial.x + CELL_W * 4.5),
										(float) ((i - 4.5) * CELL_W), _animTotalRefreshTime);
								imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + CELL_W * 5, (j - 5)
										* CELL_W, _animTotalRefreshTime);
							}
							batch.setColor(imgColor);
							int extra_y = 0;
							// Gift icons shake while the countdown runs, except on the selected
							// cell. The index round(remainingTime*3) % 4 steps through arShake
							// three times per second.
							if (_board.getSquares()[i][j].gift != Gift.None
									&& ((_selectedSquareFirst.x != i || _selectedSquareFirst.y != j) && _remainingTime > 0)) {
								extra_y = arShake[(int) Math
										.round(_remainingTime * 3) % 4];
							}
							batch.draw(img, imgX, imgY, dw + CELL_W, dw + CELL_W);
							batch.setColor(new Color(1, 1, 1, 1));

							// Draw gifts
							if (_board.getSquares()[i][j].gift != Gift.None) {
								int gift_w = 0;
								TextureRegion giftImage = null;
								switch (_board.getSquares()[i][j].gift) {
								case Time:
									giftImage = _trTime;
									gift_w = 35;
									break;
								case Refresh:
									giftImage = _trRefresh;
									gift_w = 33;
									break;
								case Coin:
									giftImage = _trCoin;
									gift_w = 32;
									break;
								case Hint:
									giftImage = _trHint;
									gift_w = 28;
									break;
								case Score:
									giftImage = _trHeart;
									gift_w = 37;
									break;
								case Boom:
									giftImage = _trBoom;
									gift_w = 38;
									break;
								case Gold:
									giftImage = _trGold;
									gift_w = 35;
									break;
								default:
									break;
								}
								// The gift icon's x offset shrinks with the gift's timer. With
								// timer 5, maxTime 10 and gift_w 35 it is 5 * 41 / 10 = 20.5 px,
								// so the icon slides left as its time runs down.
								float square_w = (float) (_board.getSquares()[i][j].timer
										* (CELL_W - gift_w)
										/ _board.getSquares()[i][j].maxTime);
								if (giftImage != null) {
									batch.draw(giftImage, imgX + square_w, 41
											+ imgY + extra_y, gift_w, 35);
								}
							}
						}
					}
				}

			}

			if (_state == State.DisappearingCell && _isDrawLink) {
				// A two-point path is a direct link, drawn as one straight piece at the midpoint.
				// Cells at y 3 and 4 put it at 3.5 * CELL_W.
				if (_result.size() == 2) {
					if (_result.get(0).x == _result.get(1).x) {

						batch.draw(_trLinkVer, gemsInitial.x
								+ _result.get(0).x * CELL_W,
								(int) ((_result.get(0).y + (_result.get(1).y - _result
										.get(0).y) / 2.0)
								* CELL_W + gemsInitial.y), CELL_W, CELL_W);
					} else {
						batch.draw(_trLinkHor,
								(int) ((_result.get(0).x + (_result.get(1).x - _result
										.get(0).x) / 2.0)
								* CELL_W + gemsInitial.x), gemsInitial.y + _result.get(0).y
								* CELL_W, CELL_W, CELL_W);
					}
				}
			}

			int numParticles = _effects.size();
			batch.setColor(new Color(1, 1, 1, 1));
			for (int i = 0; i < numParticles; i++) {
				_effects.get(i).draw(batch);
			}

			// The win dialog and its particles appear only after every match particle has
			// finished, matching the update rule for win particles.
			if (_state == State.FinishGame && _scoreTable != null) {

				if (numParticles == 0) {
					_scoreTable.draw();
					numParticles = _winEffects.size();
					for (int i = 0; i < numParticles; i++) {
						_winEffects.get(i).draw(batch);
					}
				}

			} else if (_state == State.GameOver && _gameOverDlg != null) {
				_gameOverDlg.draw();
			} else if (_state == State.PauseGame && _pauseGameDlg != null) {
				_pauseGameDlg.draw();
			}

			// Start banner: it fades in with alpha t/0.3 during StartIn, holds, then eases away
			// vertically during StartOut.
			if (_state == State.StartIn || _state == State.StartView
					|| _state == State.StartOut) {
				GlyphLayout bounds = new GlyphLayout(_fontQuick, "Start");
				float start_y = (SCREEN_HEIGHT - bounds.height) / 2 - 20;
				if (_state == State.StartIn) {
					Color imgColor = new Color(1, 1, 1,
							(float) (_animTime / _animTotalTime));
					batch.setColor(imgColor);
				} else if (_state == State.StartOut) {
					start_y = Animation.easeOutCubic(_animTime,
							(SCREEN_HEIGHT - bounds.height) / 2 - 20,
							SCREEN_HEIGHT / 2, _animTotalTime);
				}
				_fontQuick.draw(batch, "Start",
						(SCREEN_WIDTH - bounds.width) / 2, start_y);
				batch.setColor(new Color(1, 1, 1, 1));
			}

			int numScores = _floatingScores.size();
			for (int i = 0; i < numScores; i++) {
				_floatingScores.get(i).draw();
			}

			// Sprites such as boom blasts are pruned the same way as particles and drawn while
			// they last.
			int numSprites = _lstEffects.size();
			for (int i = 0; i < numSprites; i++) {
				if (_lstEffects.get(i).isFinish()) {
					_lstEffects.remove(i);
					i--;
					numSprites--;
				} else {
					_lstEffects.get(i).render();
				}
			}

			// While a boom is armed, a full-screen mask and an instruction are drawn over the
			// board.
			if (_bActiveBoom) {
				batch.draw(_trMask, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				_fontIntro.draw(batch, "select fruit or rock to destroy it.", 65, 773);
			}

			// Mission overlay: fades in and out with alpha t/0.3 and (0.3 - t)/0.3. Its text comes
			// from the level's target mode, and some levels add a booster tip line.
			if (_state == State.Intro || _state == State.IntroIn
					|| _state == State.IntroOut) {
				Color imgColor;
				if (_state == State.IntroIn) {
					imgColor = new Color(1, 1, 1,
							(float) (_animTime / _animTotalTime));
				} else if (_state == State.IntroOut) {
					imgColor = new Color(1, 1, 1,
							(float) ((_animTotalTime - _animTime) / _animTotalTime));
				} else {
					imgColor = new Color(1, 1, 1, 1);
				}
				batch.setColor(imgColor);

				batch.draw(_blurBg, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				batch.draw(_trMissionBg, 22, 112);
				batch.draw(_trCharacter, 5, 420);
				int introPosY = 284;
				String introText;
				// Timed levels show the time limit, cut to whole seconds, beside a fruit icon.
				// Levels 2, 4 and 7 also show a tip that pushes the line down 20 px.
				if (_levelInfo.mode == TargetMode.Time) {

					if (_levelInfo.level == 2) {
						introPosY = 264;
						introText = "Tip:         use coin to buy boosters";
						_fontBoard.draw(batch, introText, 80, 330);
						batch.draw(_trCoin, 137, 330, 38, 38);
					} else if (_levelInfo.level == 4) {
						introPosY = 264;
						introText = "Tip:         more 20 points";
						_fontBoard.draw(batch, introText, 80, 330);
						batch.draw(_trHeart, 137, 330, 38, 38);
					} else if (_levelInfo.level == 7) {
						introPosY = 264;
						introText = "Tip:         refresh the board";
						_fontBoard.draw(batch, introText, 80, 330);
						batch.draw(_trRefresh, 137, 330, 38, 38);
					}

					introText = "Link fruits within " + (int) _levelInfo.time
							+ " seconds";
					_fontIntro.draw(batch, introText, 100, introPosY + 3);
					batch.draw(_imgHash.get("Type22"), 59, introPosY, 38, 38);
				} else if (_levelInfo.mode == TargetMode.Score) {
					introText = "Get " + _levelInfo.nStar1 + " points";
					if(_levelInfo.level == 3){
						GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
						_fontIntro.draw(batch, introText,
								(SCREEN_WIDTH - bound.width) / 2 + 10, 250);
						batch.draw(_trHeartTarget, (SCREEN_WIDTH - bound.width) / 2 - 45,
								250, 38, 40);
						introText = "Tip: more points if you get";
						_fontBoard.draw(batch, introText, 80, 300);
						introText = "2 pairs in 1.5 seconds";
						_fontBoard.draw(batch, introText, 130, 330);
					}else{
					if (_levelInfo.level == 8) {
						introPosY = 264;
						introText = "Tip:         destroy rock or fruits";
						_fontBoard.draw(batch, introText, 80, 330);
						batch.draw(_trBoom, 137, 330, 38, 38);
					}

					introText = "Get " + _levelInfo.nStar1 + " points";
					GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
					_fontIntro.draw(batch, introText,
							(SCREEN_WIDTH - bound.width) / 2 + 10, introPosY);
					batch.draw(_trHeartTarget, (SCREEN_WIDTH - bound.width) / 2 - 45,
							introPosY, 38, 40);
				}
				} else if (_levelInfo.mode == TargetMode.Gold) {
					introText = "Collect " + _levelInfo.targetGold + " golds";
					GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
					_fontIntro.draw(batch, introText,
							(SCREEN_WIDTH - bound.width) / 2 + 10, 287);
					batch.draw(_trGold, (SCREEN_WIDTH - bound.width) / 2 - 45,
							287, 38, 38);
				} else if (_levelInfo.mode == TargetMode.TimeGold) {

					introPosY = 265;

					if (_levelInfo.level == 6) {
						introPosY = 245;
						introText = "Tip:         more 10 seconds";
						_fontBoard.draw(batch, introText, 80, 335);
						batch.draw(_trTime, 137, 335, 38, 38);
					}

					introText = "Collect " + _levelInfo.targetGold + " golds";
					_fontIntro.draw(batch, introText, 105, introPosY);
					batch.draw(_trGold, 59, introPosY, 38, 38);

					introText = "Link fruits within " + (int) _levelInfo.time
							+ " seconds";
					_fontIntro.draw(batch, introText, 100, introPosY + 45);
					batch.draw(_imgHash.get("Type22"), 59, introPosY + 42, 38, 38);
				}else if (_levelInfo.mode == TargetMode.ScoreGold) {

					introPosY = 265;

					if (_levelInfo.level == 5) {
						introPosY = 245;
						introText = "Tip:         show a pair of fruits";
						_fontBoard.draw(batch, introText, 80, 335);
						batch.draw(_trHint, 137, 335, 38, 38);
					}

					introText = "Collect " + _levelInfo.targetGold + " golds";
					_fontIntro.draw(batch, introText, 216, introPosY);
					batch.draw(_trGold, 168, introPosY, 38, 38);

					introText = "Get " + _levelInfo.nStar1 + " points";
					_fontIntro.draw(batch, introText, 216, introPosY + 45);
					batch.draw(_trHeartTarget, 168, introPosY + 42, 38, 48);
				}

				batch.setColor(new Color(1, 1, 1, 1));
			}

			if (_state == State.HelpInfo
					|| _state == State.HelpInfoIn
					|| _state == State.HelpInfoOut) {
				Color imgColor;
				if (_state == State.HelpInfoIn) {
					imgColor = new Color(1, 1, 1,
							(float) (_animTime / _animTotalTime));
				} else if (_state == State.HelpInfoOut) {
					imgColor = new Color(1, 1, 1,
							(float) ((_animTotalTime - _animTime) / _animTotalTime));
				} else {
					imgColor = new Color(1, 1, 1, 1);
				}
				batch.setColor(imgColor);

				batch.draw(_blurBg, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				batch.draw(_trMissionBg, 32, 152);
				batch.draw(_trCharacter, 5, 420);
				batch.draw(_trBoosterTip, 122, 151);

				// The help overlay has text only for levels 2 and 4 to 8; other levels get just
				// the backdrop and booster tip art.
				if (_levelInfo.level == 2) {
					String introText = "use coin to buy boosters";
					GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
					_fontIntro.draw(batch, introText,
							(SCREEN_WIDTH - bound.width) / 2, 310);
					batch.draw(_trCoin, (SCREEN_WIDTH - bound.width) / 2 - 45,
							310, 38, 40);
				} else if (_levelInfo.level == 4) {
					String introText = "have extra 20 points";
					GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
					_fontIntro.draw(batch, introText,
							(SCREEN_WIDTH - bound.width) / 2, 310);
					batch.draw(_trHeart, (SCREEN_WIDTH - bound.width) / 2 - 45,
							310, 38, 40);
				} else if (_levelInfo.level == 5) {
					String introText = "quickly find a pair of fruits";
					_fontIntro.draw(batch, introText, 150, 310);
					batch.draw(_trHint, 100, 310, 38, 40);
				} else if (_levelInfo.level == 6) {
					String introText = "extra 10 seconds";
					GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
					_fontIntro.draw(batch, introText,
							(SCREEN_WIDTH - bound.width) / 2, 310);
					batch.draw(_trTime, (SCREEN_WIDTH - bound.width) / 2 - 45,
							310, 38, 40);
				} else if (_levelInfo.level == 7) {
					String introText = "refresh the board";
					GlyphLayout bound = new GlyphLayout(_fontIntro, introText);
					_fontIntro.draw(batch, introText,
							(SCREEN_WIDTH - bound.width) / 2, 310);
					batch.draw(_trRefresh, (SCREEN_WIDTH - bound.width) / 2 - 45,
							310, 38, 40);
				} else if (_levelInfo.level == 8) {
					String introText = "destroy rock        or fruits";
					_fontIntro.draw(batch, introText, 150, 310);
					batch.draw(_trBoom, 100, 310, 38, 40);
					batch.draw(_imgHash.get("stone"), 355, 310, 40, 40);
					batch.draw(_imgHash.get("Type22"), 530, 310, 40, 40);
				}

				batch.setColor(new Color(1, 1, 1, 1));
			}

		} else {
			batch.draw(_imgBackground, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		}

	}

	/**
	 * BACK opens the pause dialog; ESCAPE and HOME only stop the song. Returning false reports the
	 * key as not handled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			pauseGame();
		} else if (keycode == Keys.ESCAPE || keycode == Keys.HOME) {
			if (_song.isPlaying()) {
				_song.stop();
			}
		}
		// Key releases are ignored.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only left-button taps count. Open dialogs take the tap before the board and buttons do.
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);

			// Taps go to whichever dialog matches the state, and nothing else reacts while it is
			// up.
			if (_state == State.FinishGame && _scoreTable != null) {
				_scoreTable.touchDown((int) _mousePos.x, (int) _mousePos.y);
			} else if (_state == State.GameOver && _gameOverDlg != null) {
				_gameOverDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
			} else {
				if (_state == State.PauseGame && _pauseGameDlg != null) {
					_pauseGameDlg.touchDown((int) _mousePos.x,
							(int) _mousePos.y);
				} else {
					// Each booster is consumed and saved straight away, then the click returns so
					// it cannot also select a cell. No booster works while a boom is waiting for
					// its target, and refresh waits until a removed pair has fallen.
					if (_btnRefresh.isClicked((int) _mousePos.x,
							(int) _mousePos.y)
							&& _btnRefresh.getNumber() > 0 && !_bActiveBoom
							&& _state != State.DisappearingCell && _state != State.FallingCell) {
						// Uses up a refresh and saves the new count under the mode-prefixed key
						// right away.
						_btnRefresh.descreaseNumber();
						prefs.putInteger(mode + "Refresh", _btnRefresh.getNumber());
						prefs.flush();
						_state = State.RefreshBoard;
						GlyphLayout bound = new GlyphLayout(_fontQuick, "Refresh!");
						_floatingScores.add(new FloatingScore(_parent,
								_fontQuick, "Refresh!", (SCREEN_WIDTH - bound.width) / 2,
								(SCREEN_HEIGHT - bound.height) / 2 - 50));
						playEffectSound(SoundType.Select);
						return false;
					}

					// Hint booster: it is consumed even when showHint finds no pair, in which case
					// the board reshuffles instead.
					if (_btnHint.isClicked((int) _mousePos.x, (int) _mousePos.y)
							&& _btnHint.getNumber() > 0 && !_bActiveBoom) {
						_btnHint.descreaseNumber();
						prefs.putInteger(mode + "Hint", _btnHint.getNumber());
						prefs.flush();
						showHint();
						playEffectSound(SoundType.Select);
						return false;
					}

					if (_btnTime.isClicked((int) _mousePos.x, (int) _mousePos.y)
							&& _btnTime.getNumber() > 0 && !_bActiveBoom) {
						_btnTime.descreaseNumber();
						prefs.putInteger(mode + "Time", _btnTime.getNumber());
						prefs.flush();
						// Adds 10 seconds and silences the warning. If the time is still below 10
						// s, decreaseTime restarts the warning on the next tick because the flag
						// was cleared.
						_remainingTime += 10;
						_sfLowerTime.stop();
						_isPlayLowerTime = false;
						playEffectSound(SoundType.Select);
						_animIncreaseTime = 0;
						return false;
					}

					if (_btnBoom.isClicked((int) _mousePos.x, (int) _mousePos.y)
							&& _btnBoom.getNumber() > 0 && !_bActiveBoom) {
						// Boom only arms here. The cell is destroyed by the next tap on the board.
						_bActiveBoom = true;
						_btnBoom.descreaseNumber();
						prefs.putInteger(mode + "Boom", _btnBoom.getNumber());
						prefs.flush();
						playEffectSound(SoundType.Select);
						return false;
					}

					// Pause is refused while a boom is armed. Taps that miss every button fall
					// through to the board.
					if (_btnPause.isClicked((int) _mousePos.x,
							(int) _mousePos.y) && !_bActiveBoom) {
						pauseGame();
						playEffectSound(SoundType.Select);
					} else {

						if (overGem((int) _mousePos.x, (int) _mousePos.y)) {

							if (_bActiveBoom) {
								Coord coord = getCoord((int) _mousePos.x,
										(int) _mousePos.y);
								// A boom builds its own match. With _isDrawLink off, no link
								// pieces are drawn. A tap on an empty cell leaves the boom armed.
								_result = new Match();
								_isDrawLink = false;
								if (!_board.getSquare(coord.x, coord.y).isEmpty()) {
									_lstDeleteCells.add(coord);
									// The blast sprite is placed half a cell up and left of the
									// target cell.
									ImageSprite sprite = new ImageSprite(
											_parent,
											_atlasSprite,
											"boom",
											(int) (gemsInitial.x + (coord.x - 0.5)
													* CELL_W),
											(int) (gemsInitial.y + (coord.y - 0.5)
													* CELL_W), 0.045f, 1);
									_lstEffects.add(sprite);
									// A destroyed fruit also takes another fruit of the same type
									// with it and both are scored. A rock leaves _result empty, so
									// nothing is scored.
									if (!_board.getSquare(coord.x, coord.y)
											.isRock()) {
										_result.add(coord);
										Coord sameCoord = _board
												.findAnotherSameType(coord);
										// An x of -1 means the Board found no other cell of that
										// type, so the fruit is removed alone.
										if (sameCoord.x != -1) {
											ImageSprite sprite1 = new ImageSprite(
													_parent,
													_atlasSprite,
													"boom",
													(int) (gemsInitial.x + (sameCoord.x - 0.5)
															* CELL_W),
													(int) (gemsInitial.y + (sameCoord.y - 0.5)
															* CELL_W), 0.045f,
													1);

											_lstEffects.add(sprite1);
											_result.add(sameCoord);
											_lstDeleteCells.add(sameCoord);
										}
									}
									playEffectSound(SoundType.Explostion);
									_bActiveBoom = false;
									_state = State.DisappearingCell;
								}
							} else {
								if (_state == State.Wait) {
									Coord coord = getCoord((int) _mousePos.x,
											(int) _mousePos.y);
									// The select sound plays even when the tapped cell cannot be
									// selected.
									if (_board.isCanSelect(coord.x, coord.y)) {
										_state = State.SelectedCell;
										_selectedSquareFirst.x = coord.x;
										_selectedSquareFirst.y = coord.y;
										_animZoomSelectTime = 0;
									}
									playEffectSound(SoundType.Select);
								} else {
									if (_state == State.SelectedCell) {
										// The second tap either removes a linked pair or changes
										// the selection, as the branches below decide.
										if (!checkClickedSquare(
												(int) _mousePos.x,
												(int) _mousePos.y)) {
											if (_board.getSquare(
													_selectedSquareFirst.x,
													_selectedSquareFirst.y)
													.getType() == _board
													.getSquare(
															_selectedSquareSecond.x,
															_selectedSquareSecond.y)
													.getType()) {
												// same type but no link found:
												// drop the selection unless the
												// same square was clicked again
												if (_selectedSquareFirst.x != _selectedSquareSecond.x
														|| _selectedSquareFirst.y != _selectedSquareSecond.y) {
													_selectedSquareFirst.x = -1;
													_selectedSquareFirst.y = -1;
													_state = State.Wait;
												}
											} else {
												if (!_board
														.getSquare(
																_selectedSquareSecond.x,
																_selectedSquareSecond.y)
														.isEmpty()) {
													// a filled square of another
													// type becomes the new selection
													_selectedSquareFirst.x = _selectedSquareSecond.x;
													_selectedSquareFirst.y = _selectedSquareSecond.y;
												}
											}
										}
										playEffectSound(SoundType.Select);
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sends every inner cell off screen for the time-up animation by giving it a fall target below
	 * the board.
	 */
	private void gemsOutScreen() {
		for (int x = 1; x < _board.col - 1; x++) {
			for (int y = 1; y < _board.row - 1; y++) {
				_board.getSquare(x, y).mustFall = true;
				_board.getSquare(x, y).origY = y;
				// MathUtils.random(1, 7) includes both ends, so targets fall between rows 10 and
				// 16, which staggers the exit.
				_board.getSquare(x, y).destY = MathUtils.random(1, 7) + 9;
			}
		}
	}

	/**
	 * Animation lengths in seconds: 0.3 per phase step, 1 s slide-in, 5 s hint, 0.8 s pulse cycle,
	 * 0.7 s per reshuffle half.
	 */
	public void initGame() {
		_animTime = 0;
		_animTotalTime = 0.3;
		_animTotalInitTime = 1f;
		_animHintTotalTime = 5;
		_animTotalZoomHintTime = 0.8f;
		_animTotalRefreshTime = 0.7f;
		_multiplier = 0;
	}

	/**
	 * Strict bounds that exclude the outer ring: x must lie beyond the first column (origin + 76)
	 * and before the last column's left edge.
	 */
	private boolean overGem(int mX, int mY) {
		return mX > (gemsInitial.x + CELL_W)
				&& mX < (gemsInitial.x + CELL_W * (_board.col - 1))
				&& mY > (gemsInitial.y + CELL_W)
				&& mY < (gemsInitial.y + CELL_W * (_board.row - 1));
	}

	/**
	 * Integer division maps pixels to cells: a tap 200 px right of the origin gives column 200 /
	 * 76 = 2. The mapping is only meaningful for taps that passed overGem.
	 */
	private Coord getCoord(int mX, int mY) {
		return new Coord((mX - (int) gemsInitial.x) / CELL_W,
				(mY - (int) gemsInitial.y) / CELL_W);
	}

	/**
	 * Applies the gift on a matched cell. Booster gifts add one and save the count at once, Score
	 * adds 20 points and Gold counts toward the gold target. Each gift sends a flying icon from
	 * the cell toward its button or HUD counter.
	 */
	private void proccessGift(int x, int y) {
		switch (_board.getSquare(x, y).gift) {
		case Time:
			_btnTime.increaseNumber();
			prefs.putInteger(mode + "Time", _btnTime.getNumber());
			prefs.flush();
			playEffectSound(SoundType.MatchSpecial);
			_floatingScores.add(new FloatingScore(_parent, _trTime, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W, _btnTime.getX(),
					_btnTime.getY()));
			break;
		case Refresh:
			_btnRefresh.increaseNumber();
			prefs.putInteger(mode + "Refresh", _btnRefresh.getNumber());
			prefs.flush();
			playEffectSound(SoundType.MatchSpecial);
			_floatingScores.add(new FloatingScore(_parent, _trRefresh, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W,
					_btnRefresh.getX(), _btnRefresh.getY()));
			break;
		case Coin:
			// Coins are only raised in memory here; the counter animates up through _drawCoin.
			_coins++;
			playEffectSound(SoundType.MatchSpecial);
			_floatingScores.add(new FloatingScore(_parent, _trCoin, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W, 304, 0));
			_animCoin = 0;
			break;
		case Hint:
			_btnHint.increaseNumber();
			prefs.putInteger(mode + "Hint", _btnHint.getNumber());
			prefs.flush();
			playEffectSound(SoundType.MatchSpecial);
			_floatingScores.add(new FloatingScore(_parent, _trHint, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W, _btnHint.getX(),
					_btnHint.getY()));
			break;
		case Score:
			playEffectSound(SoundType.MatchSpecial);
			// The Score gift adds 20 points straight away and pulses the heart.
			_points += 20;
			_floatingScores.add(new FloatingScore(_parent, _trHeart, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W, 146, 1));
			_animHeart = 0;
			break;
		case Boom:
			_btnBoom.increaseNumber();
			prefs.putInteger(mode + "Boom", _btnBoom.getNumber());
			prefs.flush();
			playEffectSound(SoundType.MatchSpecial);
			_floatingScores.add(new FloatingScore(_parent, _trBoom, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W, _btnBoom.getX(),
					_btnBoom.getY()));
			break;
		case Gold:
			_collectGold++;
			playEffectSound(SoundType.MatchSpecial);
			_floatingScores.add(new FloatingScore(_parent, _trGold, gemsInitial.x
					+ x * CELL_W, gemsInitial.y + y * CELL_W, 580, 0));
			break;
		default:
			break;
		}
	}

	/**
	 * Scores a match from its first and last cells, applies their gifts, updates the combo, spawns
	 * floating numbers and adds them to the points. A rock-only boom leaves _result empty and
	 * scores nothing.
	 */
	private void createFloatingScores() {

		int score, score2;
		if (!_result.isEmpty()) {
			// Read while the squares still exist. update calls this before deleting the cells.
			score = _board.getSquare(_result.get(0).x, _result.get(0).y).score;
			score2 = _board.getSquare(_result.get(_result.size() - 1).x,
					_result.get(_result.size() - 1).y).score;

			proccessGift(_result.get(0).x, _result.get(0).y);
			proccessGift(_result.get(_result.size() - 1).x,
					_result.get(_result.size() - 1).y);
			// Combo window: if the last match came less than 1.3 s of play time ago the multiplier
			// rises. With two cells worth 10 each, the first combo makes each 15, so the pair
			// gives 30.
			if (Math.abs(_currentTime - _lastSuccessTime) < 1.3) {
				_multiplier++;
				String specialText = "Combo +" + _multiplier;

				GlyphLayout bound = new GlyphLayout(_fontQuick, specialText);
				_floatingScores.add(new FloatingScore(_parent, _fontQuick,
						specialText, (SCREEN_WIDTH - bound.width) / 2,
						(SCREEN_HEIGHT - bound.height) / 2));

			} else {
				_multiplier = 0;
			}
			_lastSuccessTime = _currentTime;

			// Each end cell gets the combo bonus, so a pair earns 10 per combo level.
			score += _multiplier * 5;
			score2 += _multiplier * 5;
			_floatingScores.add(new FloatingScore(_parent, _fontFloatScore, ""
					+ score, gemsInitial.x + ((_result.get(0).x + 1) * CELL_W) - 5,
					gemsInitial.y + (_result.get(0).y) * CELL_W + 5));
			_floatingScores.add(new FloatingScore(_parent, _fontFloatScore, ""
					+ score2, gemsInitial.x
					+ ((_result.get(_result.size() - 1).x + 1) * CELL_W) - 5,
					gemsInitial.y + (_result.get(_result.size() - 1).y) * CELL_W
							+ 5));
			_points += score + score2;
			_animHeart = 0;
		}
	}

	/**
	 * Handles the second tap: it must hit a different, selectable cell of the same type. The Board
	 * then searches for a link path; an empty path means none was found and the caller decides
	 * what to do with the selection.
	 */
	private boolean checkClickedSquare(int mX, int mY) {
		boolean findLink = false;
		_selectedSquareSecond = getCoord(mX, mY);
		// Coord.equals decides whether the same cell was tapped twice.
		if (!_selectedSquareFirst.equals(_selectedSquareSecond)
				&& _board.isCanSelect(_selectedSquareSecond.x,
						_selectedSquareSecond.y)
				&& _board.getSquare(_selectedSquareFirst.x, _selectedSquareFirst.y)
						.getType() == _board.getSquare(_selectedSquareSecond.x,
						_selectedSquareSecond.y).getType()) {
			// The returned path becomes _result, which render draws as link pieces and
			// createFloatingScores scores by its ends.
			_result = _board.isCanFindpath(_selectedSquareFirst, _selectedSquareSecond);
			if (!_result.isEmpty()) {
				_lstDeleteCells.add(_selectedSquareFirst);
				_lstDeleteCells.add(_selectedSquareSecond);

				ParticleEffect _efTitleStar = new ParticleEffect(_effect);
				// Star bursts start 30 px into each matched cell, copied from the template effect.
				_efTitleStar.setPosition(gemsInitial.x + _selectedSquareFirst.x
						* CELL_W + 30, gemsInitial.y
						+ _selectedSquareFirst.y * CELL_W + 30);

				_efTitleStar.start();
				_effects.add(_efTitleStar);

				ParticleEffect _efTitleStar1 = new ParticleEffect(_effect);

				_efTitleStar1.setPosition(gemsInitial.x + _selectedSquareSecond.x
						* CELL_W + 30, gemsInitial.y
						+ _selectedSquareSecond.y * CELL_W + 30);
				_efTitleStar1.start();
				_effects.add(_efTitleStar1);

				// Starts the 0.3 s disappear phase; update deletes the queued cells when it ends.
				_state = State.DisappearingCell;
				_isDrawLink = true;
				// Setting the hint timer to its total ends any hint that was showing.
				_animHintTime = _animHintTotalTime;
				findLink = true;
			}
		}
		return findLink;
	}

	/**
	 * Highlights the ends of the first path the Board reports. With no pair left it shows "No
	 * Pair!" and reshuffles instead.
	 */
	private void showHint() {
		ArrayList<Coord> solutions = _board.solutions();

		if (solutions.size() > 0) {
			// The first and last entries of a path are the two fruits to link.
			_coordHint = solutions.get(0);
			_coordHintEnd = solutions.get(solutions.size() - 1);
			_animHintTime = 0;
		} else {
			GlyphLayout bound = new GlyphLayout(_fontQuick, "No Pair!");
			_floatingScores.add(new FloatingScore(_parent, _fontQuick, "No Pair!",
					(SCREEN_WIDTH - bound.width) / 2,
					(SCREEN_HEIGHT - bound.height) / 2 - 50));
			_state = State.RefreshBoard;

		}
	}

	/**
	 * Restores the state saved by pauseGame and restarts the song only if it was playing when the
	 * game was paused.
	 */
	public void resumeGame() {
		if (_isPlayingSong) {
			_song.play();
		}
		// The warning loop was stopped by the pause, so it is restarted if the countdown is still
		// in its final 10 seconds.
		if (_remainingTime > 0 && _remainingTime < LOWER_TIME) {
			_isPlayLowerTime = true;
			playEffectSound(SoundType.LowerTime);
		}
		_state = _oldState;
		_parent.showAdv();
	}

	private void pauseGame() {
		// Pausing again while paused would keep PauseGame as the state to resume to, and before
		// loading ends there is no game to pause.
		if (_state == State.PauseGame || _state == State.Loading) {
			return;
		}
		// The pause dialog is created on first use and reused after that.
		if (_pauseGameDlg == null) {
			_pauseGameDlg = new PauseGameDlg(_parent, this, _levelInfo);
		}

		// The song is paused rather than stopped, so resuming continues where it left off.
		_isPlayingSong = _song.isPlaying();
		if (_isPlayingSong) {
			_song.pause();
		}
		_isPlayLowerTime = false;
		_sfLowerTime.stop();
		_oldState = _state;
		_state = State.PauseGame;
		_parent.showAdv();
	}

	/**
	 * Starts a new game from saved settings: picks the mode from CurrentLevel, loads booster
	 * counts and level data, resets scores and timers, generates the board, then sets music, sound
	 * and button layout for the target mode.
	 */
	public void resetGame() {
		prefs = Gdx.app.getPreferences("Settings");
		_lstEffects.clear();
		int level = prefs.getInteger("CurrentLevel", 1);
		// Levels 0 and below -2 match no branch and leave the mode as it was.
		if (level > 0) {
			mode = GameMode.Campaign;
		} else if(level == -1){
			mode = GameMode.FreeStyle;
		} else if(level == -2){
			mode = GameMode.Endless;
			_animEndless = 1.5f;
			_totalCellRadomEndless = 0;
			_animLastRandomTime = 0;
			_randomPerUnit = 10;
		}
		// Booster counts are stored per mode, e.g. "CampaignBoom", and default to 0.
		_btnRefresh.setNumber(prefs.getInteger(mode + "Refresh", 0));
		_btnTime.setNumber(prefs.getInteger(mode + "Time", 0));
		_btnHint.setNumber(prefs.getInteger(mode + "Hint", 0));
		_btnBoom.setNumber(prefs.getInteger(mode + "Boom", 0));
		_levelInfo.Load(_parent, level);

		_isPlayLowerTime = false;
		_sfLowerTime.stop();
		_points = 0;
		_drawPoint = 0;
		_animHelpTime = 0;
		_currentTime = 0;
		_lastSuccessTime = 9999;
		_collectGold = 0;
		_animHeart = 9999;
		_animCoin = 9999;
		_animHintTime = 0;
		_animZoomSelectTime = 0;
		_bActiveBoom = false;
		_isDrawLink = false;
		_animZoomHintTime = 0;
		_animHintTime = _animHintTotalTime;

		// The first rock comes after 10 s of play, and more rocks on the level mean shorter gaps:
		// 8 or more gives 6 s, 6 or 7 gives 7 s, 3 to 5 gives 8 s, otherwise 10 s.
		_rockTime = 10;
		_rockPerTime = 10;
		if (_levelInfo.nRock >= 8) {
			_rockPerTime = 6;
		} else if (_levelInfo.nRock >= 6) {
			_rockPerTime = 7;
		} else if (_levelInfo.nRock >= 3) {
			_rockPerTime = 8;
		}

		// Coins start from the stored count, so the shown value starts there with no count-up.
		_drawCoin = _coins = prefs.getInteger(mode + "Coin", 0);
		_board.generate(_levelInfo);
		_parent.showAdv();
		// During the first load the state is still Loading. update switches to InitialGame right
		// after assignResources returns.
		if (_state != State.Loading) {
			_state = State.InitialGame;
		}

		initHelp();
		_isShowWinDialog = false;
		_isShowGameOverDialog = false;

		if (prefs.getBoolean("Music", true)) {
			if (!_song.isPlaying()) {
				_song.setLooping(true);
				_song.play();
			}
		} else {
			if (_song.isPlaying()) {
				_song.stop();
			}
		}

		_isPlayLowerTime = false;
		_sfLowerTime.stop();

		_playSoundEffect = prefs.getBoolean("Effect", true);

		// Only timed targets get a countdown and show the time booster. The other targets move it
		// off screen to (-200,-200), where no tap can reach it, and close the gap.
		if (_levelInfo.mode == TargetMode.Time
				|| _levelInfo.mode == TargetMode.TimeGold
				|| _levelInfo.mode == TargetMode.Collect) {
			_remainingTime = _levelInfo.time;
			_btnTime.setPosition(16, 801);
			_btnHint.setPosition(150, 801);
			_btnRefresh.setPosition(286, 801);
			_btnBoom.setPosition(422, 801);
		} else {
			_btnTime.setPosition(-200, -200);
			_btnHint.setPosition(16, 801);
			_btnRefresh.setPosition(150, 801);
			_btnBoom.setPosition(300, 801);
			_remainingTime = 0;

		}
		// FreeStyle and Endless hide the time button and replace the stored booster counts with
		// fixed starting amounts.
		if(mode == GameMode.FreeStyle || mode == GameMode.Endless){
			_btnTime.setPosition(-200, -200);
			_btnHint.setPosition(16, 801);
			_btnRefresh.setPosition(150, 801);
			_btnBoom.setPosition(300, 801);
			if(mode == GameMode.FreeStyle){
				_btnRefresh.setNumber(1);
				_btnHint.setNumber(3);
				_btnBoom.setNumber(2);
			}else if(mode == GameMode.Endless){
				_btnRefresh.setNumber(3);
				_btnHint.setNumber(6);
				_btnBoom.setNumber(5);
			}
		}
	}

	private void initHelp() {
	}

	/**
	 * Advances every clock only in Wait and SelectedCell, so play time is frozen during
	 * animations, dialogs and pauses.
	 */
	private void decreaseTime(double deltaT) {
		if (_state == State.Wait || _state == State.SelectedCell) {
			_currentTime += deltaT;
			_board.decreaseTime(deltaT);

			if (_levelInfo.mode == TargetMode.Time
					|| _levelInfo.mode == TargetMode.TimeGold
					|| _levelInfo.mode == TargetMode.Collect) {
				// The timer runs down here. The warning starts once below 10 s, and at 0 the cells
				// drop away before game over.
				_remainingTime -= deltaT;
				if (_remainingTime > 0 && _remainingTime < LOWER_TIME
						&& !_isPlayLowerTime) {
					_isPlayLowerTime = true;
					playEffectSound(SoundType.LowerTime);
				}
				// The state check stops a second trigger. gemsOutScreen sets the fall targets that
				// render uses during TimeFinished.
				if (_remainingTime <= 0) {
					if (_state != State.TimeFinished) {
						_state = State.TimeFinished;
						gemsOutScreen();
					}
				}
			}

			// Endless inserts a random cell every _animEndless seconds, and the game ends when the
			// Board reports it full. After _randomPerUnit insertions the gap shrinks: 1.5 s for 10
			// insertions, then 1.45 s for 15, then 1.40 s for 20.
			if (mode == GameMode.Endless) {
				if (_currentTime >= _animLastRandomTime + _animEndless) {
					_totalCellRadomEndless++;
					if(_board.randomEndless()){
						_state = State.FinishGame;
					}
					_animLastRandomTime = _currentTime;
					// The counter is reset at each speed-up so the next threshold counts fresh
					// insertions.
					if(_totalCellRadomEndless >= _randomPerUnit){
						_animEndless -= 0.05;
						_randomPerUnit+=5;
						_totalCellRadomEndless = 0;
					}
				}

			} else if (mode == GameMode.Campaign) {
				// For gold targets, the game is over as soon as the level's bGold is below
				// targetGold.
				if (((_levelInfo.mode == TargetMode.Gold)
				|| (_levelInfo.mode == TargetMode.ScoreGold)
				|| (_levelInfo.mode == TargetMode.TimeGold))
						&& _levelInfo.bGold < _levelInfo.targetGold) {
					_state = State.GameOver;
				}

				// Rocks: when play time passes the scheduled second, the next one is booked
				// _rockPerTime later and the Board drops a rock. With interval 7 they come at
				// about 10, 17 and 24 s.
				if (_currentTime > _rockTime) {
					_rockTime += _rockPerTime;
					_board.randomRock();
				}
			}
		}
	}

	/**
	 * Win test per target: Time and FreeStyle need an empty board, Score and the gold targets also
	 * need their numbers met, and Gold alone needs no empty board. Any other target returns false.
	 */
	public boolean checkIsFinish() {
		boolean result = false;
		if (_levelInfo.mode == TargetMode.Time) {
			if (_board.checkBoardEmpty()) {
				result = true;
			}
		} else if (_levelInfo.mode == TargetMode.Score) {
			if (_points >= _levelInfo.nStar1) {
				if (_board.checkBoardEmpty()) {
					result = true;
				}
			}
		} else if (_levelInfo.mode == TargetMode.Gold) {
			// Gold is won as soon as enough gold is collected, whether or not cells remain.
			if (_collectGold >= _levelInfo.targetGold) {
				result = true;
			}
		} else if (_levelInfo.mode == TargetMode.TimeGold) {
			if (_collectGold >= _levelInfo.targetGold) {
				if (_board.checkBoardEmpty()) {
					result = true;
				}
			}
		} else if (_levelInfo.mode == TargetMode.ScoreGold) {
			if (_collectGold >= _levelInfo.targetGold) {
				if(_points >= _levelInfo.nStar1){
					if (_board.checkBoardEmpty()) {
						result = true;
					}
				}
			}
		} else if (_levelInfo.mode == TargetMode.FreeStyle) {
			if (_board.checkBoardEmpty()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Draws the top bar for timed or score targets. The bar fills 545 px times a ratio capped at 1
	 * and carries a marker at its tip.
	 */
	private void drawProgressbar(SpriteBatch batch) {
		if (_levelInfo.mode == TargetMode.Time
				|| _levelInfo.mode == TargetMode.TimeGold
				|| _levelInfo.mode == TargetMode.Collect) {
			// Time fraction left: 30 of 60 s gives 0.5, a 272 px bar and the worm at x 319. A time
			// booster can push the ratio above 1, hence the cap.
			double rate_w = _remainingTime / _levelInfo.time;
			if (rate_w > 1) {
				rate_w = 1;
			}

			batch.draw(_loadingBg, 48, 778);

			// The shared region is cut to the current width every frame before it is drawn.
			_loadingActive.setRegionWidth((int) (545 * rate_w));

			if (_animIncreaseTime < _animTotalTime) {
				float dx = Math.round(Animation.easeInOutZoom(_animIncreaseTime, 0, 4,
						_animTotalTime));
				float dy = Math.round(Animation.easeInOutZoom(_animIncreaseTime, 0, 4,
						_animTotalTime));
				batch.draw(_loadingActive, 47 - dx, 778 - dy, (int) (545
						* rate_w + 2 * dx), 15 + 2 * dy);
			} else {
				batch.draw(_loadingActive, 47, 778);
			}
			batch.draw(_trWorm, 47 + (int) (545 * rate_w), 778 - 7, 46, 25);

		} else if (_levelInfo.mode == TargetMode.Score || _levelInfo.mode == TargetMode.ScoreGold) {
			// Score progress toward the one-star target: 150 of 300 points fills half the bar.
			double rate_w = _points * 1.0 / _levelInfo.nStar1;
			if (rate_w > 1) {
				rate_w = 1;
			}
			batch.draw(_loadingBg, 48, 778);

			_loadingActive.setRegionWidth((int) (545 * rate_w));
			if (_animHeart < _animTotalTime) {
				float dx = Math.round(Animation.easeInOutZoom(_animHeart, 0, 4,
						_animTotalTime));
				float dy = Math.round(Animation.easeInOutZoom(_animHeart, 0, 4,
						_animTotalTime));
				batch.draw(_loadingActive, 47 - dx, 778 - dy, (int) (545
						* rate_w + 2 * dx),  15 + 2 * dy);
			} else {
				batch.draw(_loadingActive, 47, 778);
			}
			batch.draw(_trHeartTarget, 43 + (int) (545 * rate_w), 778 - 7, 27,
					28);
		}
	}

	/**
	 * Creates the four booster buttons and the pause button at their default row positions.
	 * resetGame moves them per target mode.
	 */
	private void initButton() {
		_btnTime = new Button(_parent, 16, 801, 0);
		_btnHint = new Button(_parent, 150, 801, 0);
		_btnRefresh = new Button(_parent, 286, 801, 0);
		_btnBoom = new Button(_parent, 422, 801, 0);
		_btnPause = new Button(_parent, 562, 803, 0);

		_btnTime.setIncreaseClick(10);
		_btnHint.setIncreaseClick(10);
		_btnRefresh.setIncreaseClick(10);
		_btnBoom.setIncreaseClick(10);
		_btnPause.setIncreaseClick(10);

	}

	/**
	 * Does nothing when the "Effect" preference is off. The low-time warning is looped; the other
	 * clips play once.
	 */
	private void playEffectSound(SoundType type) {
		if (!_playSoundEffect) {
			return;
		}

		switch (type) {
		case Select:
			_sfSelect.play();
			break;
		case Fall:
			_sfFall.play();
			break;
		case Match:
			_sfMatch1.play();
			break;
		case MatchSpecial:
			_sfMatch2.play();
			break;
		case Explostion:
			_sfExplosion.play();
			break;
		case LowerTime:
			_sfLowerTime.loop();
			_sfLowerTime.play();
			break;
		default:
			break;
		}
	}

	/**
	 * Spawns the given number of copies of the win burst at random spots, x 80..600 and y
	 * 100..850. They are updated and drawn only once the match particles are gone.
	 */
	public void createWinEffect(int number) {
		for (int i = 1; i <= number; i++) {
			ParticleEffect newEffect = new ParticleEffect(_winEffect);
			newEffect.setPosition(MathUtils.random(80, 600),
					MathUtils.random(100, 850));
			newEffect.start();
			_winEffects.add(newEffect);
		}
	}

	@Override
	public void resume() {
		// Entering the game screen forces the state back to Loading so update reassigns resources
		// and resets the game once the asset manager has finished again.
		_state = State.Loading;
		if (prefs != null) {
			if (prefs.getBoolean("Music", true)) {
				if (!_song.isPlaying()) {
					_song.setLooping(true);
					_song.play();
				}
			}
		}
	}

	@Override
	public void pause() {
		// The song is still null while the screen loads.
		if (_song != null && _song.isPlaying()) {
			_song.stop();
		}
		// Leaving the screen also opens the in-game pause dialog.
		pauseGame();
	}
}

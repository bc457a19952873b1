/*
 * The main menu screen: it waits for the shared asset manager to finish loading, then binds
 * textures, sounds and saved settings and slides the mode buttons in from the right edge with an
 * elastic ease. A tap only records which button was pressed. Render waits until that button's
 * animation reports finished before it switches state, writes the chosen mode to preferences or
 * opens the help overlay. The overlay runs through HelpIn, Help and HelpOut, fading with an alpha
 * derived from elapsed time, and closes after ten seconds or on a tap. Music and effect toggles
 * persist in the "Settings" preferences and are read back each time resources are assigned.
 */
package com.nortaro.fruitlink;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateMenu extends com.nortaro.fruitlink.State {
    private TextureRegion _imgBackground;
    private Sound _selectSFX;
    private Music _song;
    private boolean _playSoundEffect;
    private TextureRegion iconMusic;
    private TextureRegion iconMusicMute;
    private TextureRegion iconSound;
    private TextureRegion iconSoundMute;
    private Preferences prefs;


    private TextureRegion _trHelpBg;
    private TextureRegion _trHelpContent;
    private TextureRegion _trHelpTitle;
    private TextureRegion _trFruit;
    private TextureRegion _trLink;

    private TextureAtlas _atlasSprite;
    private TextureAtlas _atlasHome;
    //new star icon effect
    private ParticleEffect _efTitleStar;
    private ParticleEffect _efTitleStar2;
    /**
     * Candidate spots for the two title star effects; each restart picks a random entry, so the
     * list must not be empty, since the index is drawn from 0 to size minus one.
     */
    private List<Coord> _lstStar = new ArrayList<Coord>(Arrays.asList
            (new Coord(188, 154), new Coord(204, 124), new Coord(232, 92),
                    new Coord(274, 96), new Coord(342, 70), new Coord(384, 84),
                    new Coord(392, 86), new Coord(422, 102), new Coord(432, 134)));

    /**
     * Starting in Loading makes the first update calls poll the asset manager instead of touching
     * resources that are not yet assigned.
     */
    private State _state = State.Loading;

    /**
     * Final x of the campaign, endless and free style buttons; the board button stops at 344
     * instead.
     */
    private int _menuX = 367;
    /**
     * Mode buttons start at SCREEN_WIDTH, just off the right edge, and assignResources puts them
     * back there so every entry replays the slide-in.
     */
    private Button _mnCampaign = new Button(_parent, PikachuApp.SCREEN_WIDTH, 423, 0);
    private Button _mnEndless = new Button(_parent, PikachuApp.SCREEN_WIDTH, 539, 0);
    private Button _mnFreeStyle = new Button(_parent, PikachuApp.SCREEN_WIDTH, 658, 0);
    private Button _mnBoard = new Button(_parent, PikachuApp.SCREEN_WIDTH, 758, 0);

    /**
     * Pending button: touchDown sets it, render acts on it once its animation is finished and then
     * clears it.
     */
    private Button _clickButton = null;

    private Button _btnMusic = new Button(_parent, 460, 14, 0);
    private Button _btnEffect = new Button(_parent, 554, 14, 0);
    private Button _btnMore = new Button(_parent,22, 14,0);
    private Button _btnStore = new Button(_parent,114, 14,0);
    private Button _btnHelp = new Button(_parent,2, 724, 0);
    private Vector3 _mousePos = new Vector3();

    /**
     * Timers are in seconds; _animTime is shared by the slide-in and the help phases and is reset
     * to zero at each of their state changes.
     */
    private double _animTime = 0;
    private double _animTotalTime = 2.2f;
    private double _animFadeTime;
    private double _animTotalFadeTime = 1.5f;
    private double _animTitleTime;
    private double _animTotalTimeTitle = 1.2f;

    /**
     * Length of both the help fade-in and the help fade-out.
     */
    private double _animHelpTime = 0.3f;

    public StateMenu(PikachuApp pikaApp) {
        super(pikaApp);
    }

    @Override
    public void load() {
        AssetManager assetManager = _parent.getAssetManager();

        // Only the background and the two atlases are taken here; the background is all that
        // render draws while the state is Loading.
        _imgBackground = loadTexture(assetManager, "home-bg.jpg");
        // The region is flipped vertically for the y-down camera, like every menu texture region.
        _imgBackground.setRegion(0, 0, 512, 768);
        _imgBackground.flip(false, true);

        _atlasHome = assetManager.get("all.pak", TextureAtlas.class);
        _atlasSprite = assetManager.get("sprite.pak", TextureAtlas.class);
    }

    @Override
    public void unload() {
        // Only references and button backgrounds are cleared; assignResources sets them all again
        // on the next entry.
        _selectSFX = null;
        _song = null;

        iconMusic = null;
        iconMusicMute = null;
        iconSound = null;
        iconSoundMute = null;

        prefs = null;

        _btnHelp.setBackground(null);
        _btnEffect.setBackground(null);
        _btnMusic.setBackground(null);

        _mnCampaign.setBackground(null);
        _mnEndless.setBackground(null);
        _mnFreeStyle.setBackground(null);
        _mnBoard.setBackground(null);
    }

    @Override
    public void assignResources() {
        // Timers, the pending click and the button positions are reset so a re-entered menu starts
        // the slide-in afresh with no stale click.
        _animTitleTime = 0;
        _animTime = 0;
        _animFadeTime = 0;

        _clickButton = null;

        _mnCampaign.setX(PikachuApp.SCREEN_WIDTH);
        _mnEndless.setX(PikachuApp.SCREEN_WIDTH);
        _mnFreeStyle.setX(PikachuApp.SCREEN_WIDTH);
        _mnBoard.setX(PikachuApp.SCREEN_WIDTH);

        AssetManager assetManager = _parent.getAssetManager();
        // These are fetched with get, so they must already be loaded; update calls this method
        // only after the asset manager reports loading done.
        _selectSFX = assetManager.get("sounds/click.ogg", Sound.class);

        _song = assetManager.get("sounds/menu_background.ogg", Music.class);


        // One preferences store holds Music, Effect, CurrentLevel, the Score-2 and Score-1 values
        // and IsHome.
        prefs = Gdx.app.getPreferences("Settings");

        _trHelpContent = loadTexture(assetManager, "help_bg.jpg");
        _trHelpContent.setRegion(0, 0, 395, 512);
        _trHelpContent.flip(false, true);

        _trHelpBg = loadTexture(assetManager, "level_bg.jpg");
        _trHelpBg.setRegion(0, 0, 512, 768);
        _trHelpBg.flip(false, true);

        _trHelpTitle = _atlasSprite.findRegion("how_to_play_title");

        iconMusic = _atlasHome.findRegion("home-music");
        iconSound = _atlasHome.findRegion("home-sound");
        iconMusicMute = _atlasHome.findRegion("home-music-mute");
        iconSoundMute = _atlasHome.findRegion("home-sound-mute");

        TextureRegion tempRegion = _atlasHome.findRegion("home-campain");
        _mnCampaign.setBackground(tempRegion);
        tempRegion = _atlasHome.findRegion("home-endless");
        _mnEndless.setBackground(tempRegion);
        tempRegion = _atlasHome.findRegion("home-freestyle");
        _mnFreeStyle.setBackground(tempRegion);
        tempRegion = _atlasHome.findRegion("home-hall");
        _mnBoard.setBackground(tempRegion);
        tempRegion = _atlasHome.findRegion("home-help");
        _btnHelp.setBackground(tempRegion);

        tempRegion = _atlasHome.findRegion("home-more");
        _btnMore.setBackground(tempRegion);
        tempRegion = _atlasHome.findRegion("btn_store");
        _btnStore.setBackground(tempRegion,69,71);

        _trFruit = _atlasHome.findRegion("text-fruit");
        _trLink = _atlasHome.findRegion("text-link");

        //sound
        if (prefs.getBoolean("Music", true) == true) {
            _btnMusic.setBackground(iconMusic);
            if (!_song.isPlaying()) {
                _song.setLooping(true);
                _song.play();
            }
        } else {
            _btnMusic.setBackground(iconMusicMute);
            if (_song.isPlaying())
                _song.stop();
        }

        // Sound effects default to on as well; touchDown keeps this flag and the stored value in
        // step.
        _playSoundEffect = prefs.getBoolean("Effect", true);
        if (_playSoundEffect == true) {
            _btnEffect.setBackground(iconSound);
        } else {
            _btnEffect.setBackground(iconSoundMute);
        }

        //init star icon effect
        _efTitleStar = new ParticleEffect();
        // The effect takes its particle images from the home atlas.
        _efTitleStar.load(Gdx.files.internal("effects/star-effect2.p"), _atlasHome);
        int rand = MathUtils.random(0, _lstStar.size() - 1);
        _efTitleStar.setPosition(_lstStar.get(rand).x, _lstStar.get(rand).y);
        _efTitleStar.start();
        //init star effect2
        _efTitleStar2 = new ParticleEffect(_efTitleStar);
        rand = MathUtils.random(0, _lstStar.size() - 1);
        _efTitleStar2.setDuration(1000);
        _efTitleStar2.setPosition(_lstStar.get(rand).x, _lstStar.get(rand).y);
        _efTitleStar2.start();
        // The menu takes input only from here on, so taps cannot reach buttons whose backgrounds
        // and sounds are still unset.
        Gdx.input.setInputProcessor(this);
        _parent.showAdv();
    }

    @Override
    public void update(double deltaT) {
        if (_state == State.Loading) {
            // The asset manager's update advances loading a step per frame and returns true once
            // everything is loaded; only then are resources bound.
            if (_parent.getAssetManager().update()) {
                assignResources();
                _animTime = 0;
                _state = State.TransitionIn;
            }
        } else {
            if (_state == State.TransitionIn) {
                _animTime += deltaT;
                if (_animTime >= _animTotalTime) {
                    // At the end of the slide-in the buttons are snapped to their exact final x,
                    // since the last eased frame may stop short of it.
                    _mnCampaign.setX(_menuX);
                    _mnFreeStyle.setX(_menuX);
                    _mnEndless.setX(_menuX);
                    _mnBoard.setX(344);

                    _animTime = 0;
                    _state = State.Active;
                } else {
                    // Start SCREEN_WIDTH plus change -SCREEN_WIDTH + _menuX sums to _menuX, so the
                    // three buttons travel from off-screen to x 367 over 2.2 seconds.
                    int dx = (int) Animation.easeInOutElastic(_animTime, PikachuApp.SCREEN_WIDTH, -PikachuApp.SCREEN_WIDTH + _menuX, _animTotalTime);
                    _mnEndless.setX(dx);
                    _mnCampaign.setX(dx);
                    _mnFreeStyle.setX(dx);

                    // Same ease for the board button, whose target is 344 instead.
                    dx = (int) Animation.easeInOutElastic(_animTime, PikachuApp.SCREEN_WIDTH, -PikachuApp.SCREEN_WIDTH + 344, _animTotalTime);
                    _mnBoard.setX(dx);
                }
            } else if ((_state == State.Active) || (_state == State.RateGame)) {     // If the state is Active, we should process inputs.

            } else if (_state == State.HelpIn) {
                _animTime += deltaT;
                if (_animTime >= _animHelpTime) {
                    _state = State.Help;
                    _animTime = 0;
                }
            } else if (_state == State.Help) {
                _animTime += deltaT;
                // The help overlay closes on its own after ten seconds.
                if (_animTime >= 10) {
                    _state = State.HelpOut;
                    _animTime = 0;
                }
            } else if (_state == State.HelpOut) {
                _animTime += deltaT;
                if (_animTime >= _animHelpTime) {
                    _state = State.Active;
                    _animTime = 0;
                }
            }

            // Subtracting the period keeps the leftover, so 1.25 seconds wraps to 0.05 rather than
            // to 0 and the title pulse stays smooth.
            _animTitleTime += deltaT;
            if (_animTitleTime >= _animTotalTimeTitle) {
                _animTitleTime -= _animTotalTimeTitle;
            }

            _efTitleStar.update((float) deltaT);
            _efTitleStar2.update((float) deltaT);
            // A finished effect restarts at a fresh random spot, so the stars keep moving around
            // the title.
            if (_efTitleStar.isComplete()) {
                int rand = MathUtils.random(0, _lstStar.size() - 1);
                _efTitleStar.setPosition(_lstStar.get(rand).x, _lstStar.get(rand).y);
                _efTitleStar.start();
            }
            if (_efTitleStar2.isComplete()) {
                int rand = MathUtils.random(0, _lstStar.size() - 1);
                _efTitleStar2.setPosition(_lstStar.get(rand).x, _lstStar.get(rand).y);
                _efTitleStar2.start();
            }
        }
    }

    @Override
    public void render() {
        SpriteBatch batch = _parent.getSpriteBatch();    // Get the SpriteBatch of our application.
        Gdx.gl.glClearColor(0, 0, 0, 1);

        // Loading shows only the background; every other state draws the background first and
        // layers on top.
        if (_state == State.Loading) {
            batch.draw(_imgBackground, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
        } else {

            batch.draw(_imgBackground, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
            //render title zoom effect
            float dx = Math.round(Animation.easeInOutZoom(_animTitleTime, 0, 16, _animTotalTimeTitle));
            int dy = (int) Math.round(dx * 134.0 / 400.0);
            batch.draw(_trFruit, 126 - dx, 154 - dy, 400 + dx * 2, 134 + dy * 2);
            // For "link", a dx of 16 gives dy = round(16 * 112 / 316) = 6.
            dy = (int) Math.round(dx * 112.0 / 316.0);
            batch.draw(_trLink, 179 - dx, 268 - dy, 316 + dx * 2, 112 + dy * 2);

            //button
            _mnCampaign.render();
            _mnEndless.render();
            _mnFreeStyle.render();
            _mnBoard.render();
            _btnHelp.render();

            _btnEffect.render();
            _btnMusic.render();
            _btnMore.render();
            _btnStore.render();

            _efTitleStar.draw(batch);
            _efTitleStar2.draw(batch);

            // Acting only when the button's animation is finished lets the press animation play
            // before the screen changes.
            if ((_clickButton != null) && (_clickButton.isAnimFinish() == true)) {
                if (_clickButton == _mnCampaign) {
                    _parent.changeState("StateLevel");
                } else if (_clickButton == _mnEndless) {
                    if (_song.isPlaying())
                        _song.stop();
                    // Endless stores -2 under CurrentLevel, free style stores -1, and both flush
                    // before switching to StateGame.
                    prefs.putInteger("CurrentLevel", -2);
                    prefs.flush();//save
                    _parent.changeState("StateGame");
                } else if (_clickButton == _mnFreeStyle) {
                    if (_song.isPlaying())
                        _song.stop();
                    prefs.putInteger("CurrentLevel", -1);
                    prefs.flush();//save
                    _parent.changeState("StateGame");
                } else if (_clickButton == _mnBoard) {
                    // Both stored scores are submitted, as board 0 and board 1, before the
                    // leaderboard opens; getInteger returns 0 for a missing key.
                    int totalScore = prefs.getInteger("Score-2");
                    _parent.submitScore(totalScore, 0);
                    totalScore = prefs.getInteger("Score-1");
                    _parent.submitScore(totalScore, 1);
                    _parent.showLeaderBoard();
                } else if (_clickButton == _btnMore) {
                    _parent.moreApp();
                } else if (_clickButton == _btnStore) {
                    // IsHome is set before entering the shop.
                    prefs.putBoolean("IsHome", true);
                    prefs.flush();//save
                    _parent.changeState("StateShop");
                } else if (_clickButton == _btnHelp) {
                    //show how to play
                    _animTime = 0;
                    // Help is opened only by changing state; the overlay itself is drawn further
                    // down while the state is HelpIn, Help or HelpOut.
                    _state = State.HelpIn;
                }
                // Clearing the pending button makes its action run only once.
                _clickButton = null;
            }

            if ((_state == State.Help) || (_state == State.HelpIn) || (_state == State.HelpOut)) {
                Color imgColor;
                if (_state == State.HelpIn) {
                    // Alpha rises linearly with elapsed time: 0.15 seconds into the 0.3-second
                    // fade gives 0.5. HelpOut uses the mirror of this, falling from 1 to 0.
                    imgColor = new Color(1, 1, 1, (float) (_animTime / _animHelpTime));
                } else if (_state == State.HelpOut) {
                    imgColor = new Color(1, 1, 1, (float) ((_animHelpTime - _animTime) / _animHelpTime));
                } else {
                    imgColor = new Color(1, 1, 1, 1);
                }
                batch.setColor(imgColor);
                batch.draw(_trHelpBg, 0, 0, PikachuApp.SCREEN_WIDTH, PikachuApp.SCREEN_HEIGHT);
                batch.draw(_trHelpContent, 55, 100, 535, 692);
                batch.draw(_trHelpTitle, 107, 11);
                // The batch colour goes back to opaque white so later draws are not faded.
                batch.setColor(new Color(1, 1, 1, 1));
            }
        }

    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (button == Input.Buttons.LEFT) { // Check if the left button is clicked ...
            _mousePos.x = x;
            _mousePos.y = y;
            _parent.unproject(_mousePos);    // convert screen coordinates to stage coordinates
            // While Help is fully shown, any tap starts the fade-out and no button is checked;
            // during HelpIn and HelpOut taps still reach the buttons.
            if (_state == State.Help) {
                _animTime = 0;
                _state = State.HelpOut;
            } else {
                if (_btnMusic.isClicked((int) _mousePos.x, (int) _mousePos.y)) {

                    // The toggle decides from whether the song is playing, not from the stored
                    // value, and writes the new setting straight away.
                    if (_song.isPlaying()) {
                        prefs.putBoolean("Music", false);
                        prefs.flush();//save
                        _btnMusic.setBackground(iconMusicMute);
                        _song.stop();
                    } else {
                        prefs.putBoolean("Music", true);
                        prefs.flush();//save
                        _btnMusic.setBackground(iconMusic);
                        _song.setLooping(true);
                        _song.play();
                    }

                } else if (_btnEffect.isClicked((int) _mousePos.x, (int) _mousePos.y)) {

                    // The flag and the stored Effect value are flipped together, and the icon
                    // follows the new value.
                    _playSoundEffect = !_playSoundEffect;
                    prefs.putBoolean("Effect", _playSoundEffect);
                    prefs.flush();//save

                    if (_playSoundEffect)
                        _btnEffect.setBackground(iconSound);
                    else
                        _btnEffect.setBackground(iconSoundMute);

                } else if (_btnHelp.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    // Only the first matching button in this order is recorded, which sets the
                    // priority if hit areas overlap.
                    _clickButton = _btnHelp;
                } else if (_mnCampaign.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    _clickButton = _mnCampaign;
                } else if (_mnEndless.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    _clickButton = _mnEndless;
                } else if (_mnFreeStyle.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    _clickButton = _mnFreeStyle;
                } else if (_mnBoard.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    _clickButton = _mnBoard;
                } else if (_btnStore.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    _clickButton = _btnStore;
                } else if (_btnMore.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
                    _clickButton = _btnMore;
                }

                // The click sound plays only when effects are on and a button is pending.
                if ((_clickButton != null) && (_playSoundEffect)) {
                    _selectSFX.play();
                }
            }
        }
        // Returning false leaves the event marked as unhandled.
        return false;
    }

    /**
     * Delegates to the app and always returns false.
     */
    private boolean showRateDialog() {
        _parent.showRateDialog();
        return false;
    }

    /**
     * RateGame is treated exactly like Active in update.
     */
    public enum State {
        Loading,
        TransitionIn,
        Active,
        RateGame, //show rate
        Help,
        HelpIn,
        HelpOut
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            // Back closes the help overlay while it is fully shown and asks for the rate dialog in
            // every other state.
            if (_state != State.Help)
                showRateDialog();
            else
                closeHelp();
        }
        return false;
    }


    @Override
    public void resume() {
        // Falling back to Loading makes the next update call assignResources again once assets are
        // ready, which replays the slide-in and re-reads the settings.
        _state = State.Loading;
        // The song restarts here only when prefs has already been read and Music is on.
        if (prefs != null && prefs.getBoolean("Music", true) == true)
            if (!_song.isPlaying()) {
                _song.setLooping(true);
                _song.play();
            }
    }

    @Override
    public void pause() {
        // The song is stopped on pause; resume or the next assignResources starts it again if
        // Music is on.
        if (_song.isPlaying())
            _song.stop();
    }

    public void closeHelp() {
        // Unlike a tap, this skips the HelpOut fade and also asks the app to show an advert.
        _state = State.Active;
        _parent.showAdv();
    }
}

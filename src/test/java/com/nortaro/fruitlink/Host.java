package com.nortaro.fruitlink;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.nortaro.standin.GLStandIn;
import com.nortaro.standin.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * The host's part that Robolectric does not play: Android's GL thread. It launches PikachuActivity,
 * gives it a 640x960 surface, draws frames in real time and passes taps and keys to the game view.
 */
public class Host {
	public final PikachuActivity activity;
	public final AndroidGraphics graphics;
	private final GL10 gl10 = GLStandIn.create(GL10.class);
	/** Runs after each frame when set (the start prints what the player sees). */
	public Runnable watcher;

	public Host() {
		// Robolectric's MediaPlayer needs media info for every source. Each one reports 1000 ms
		// and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.onSurfaceCreated(gl10, null);
		graphics.setGL20(GLStandIn.create(GL20.class));
		// The 640x960 size is the screen space that every tap coordinate in the tests uses.
		graphics.onSurfaceChanged(gl10, 640, 960);
	}

	public PikachuApp app() {
		return (PikachuApp) activity.getApplicationListener();
	}

	/** One frame, then the work posted to the UI thread. */
	public void frame() {
		graphics.onDrawFrame(gl10);
		// Runs the work the game posted to the UI thread, such as ads and settings, before the
		// next frame.
		shadowOf(getMainLooper()).idle();
		if (watcher != null) {
			watcher.run();
		}
		try {
			// About 60 frames per second, so frame delta times and the game's timers follow real
			// time.
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void play(double seconds) {
		until(() -> false, seconds);
	}

	/** Plays until done answers true, for at most the given time; answers whether it did. */
	public boolean until(BooleanSupplier done, double seconds) {
		// A real-time deadline. At 0 seconds the loop may draw no frame at all.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) {
			frame();
			if (done.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// The press and the release land in separate frames, as a real touch would.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	public void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void back() {
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frame();
		graphics.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		frame();
	}

	/** The screen shown now. */
	public State state() {
		return field(app(), "_currentState");
	}

	/** Plays until the named screen shows, for at most the given time. */
	public boolean waitFor(String stateName, double seconds) {
		return until(() -> state() != null && state().getClass().getSimpleName().equals(stateName), seconds);
	}

	/** Starts the stand-in server serving the given level version and points both settings at it. */
	public static GameServer startServer(int version) throws IOException {
		GameServer server = new GameServer(version, new File("stubs/levels"), new File("stubs/promotion"));
		for (String setting : SERVER_SETTINGS) {
			// putIfAbsent keeps the values from before the first start, so repeated starts still
			// restore the build's settings.
			BUILD_SETTINGS.putIfAbsent(setting, System.getProperty(setting));
		}
		System.setProperty(SERVER_SETTINGS[0], server.url());
		// The SOAP address is the same server with the Service1.asmx path.
		System.setProperty(SERVER_SETTINGS[1], server.url() + "Service1.asmx");
		return server;
	}

	/** Stops the server and points the settings back where the build has them. */
	public static void stopServer(GameServer server) {
		server.stop();
		for (String setting : SERVER_SETTINGS) {
			System.setProperty(setting, BUILD_SETTINGS.get(setting));
		}
	}

	private static final String[] SERVER_SETTINGS = {"fruitlink.game_url", "fruitlink.soap_address"};
	private static final Map<String, String> BUILD_SETTINGS = new HashMap<String, String>();

	public SharedPreferences settings() {
		return activity.getSharedPreferences("Settings", 0);
	}

	/** Waits for the menu and for its buttons to slide in. */
	public void toMenu() {
		if (!waitFor("StateMenu", 15)) {
			throw new AssertionError("no menu");
		}
		// Gives the menu buttons time to slide into place before any tap.
		play(2.5);
	}

	/** From the menu to the level list, once its levels show. */
	public void toLevels() {
		toMenu();
		// The menu's play button.
		tap(490, 470);
		if (!waitFor("StateLevel", 3)) {
			throw new AssertionError("no level list");
		}
		play(2);
	}

	/** From the menu through the level list into level 1, until the player can link. */
	public StateGame startLevelOne() {
		return startLevel(120, 190);
	}

	/** From the menu through the level list into the level whose button is at x, y, until the player can link. */
	public StateGame startLevel(int x, int y) {
		toLevels();
		tap(x, y);
		if (!waitForGame("Wait", 15)) {
			throw new AssertionError("the level did not start");
		}
		return (StateGame) state();
	}

	/** Links pairs, the given time apart, for as long as the board takes taps. */
	public void linkAll(double secondsApart) {
		// Stops once the game has not been back in Wait for 5 seconds, as after a win or a game
		// over.
		while (waitForGame("Wait", 5)) {
			tapPair();
			play(secondsApart);
		}
	}

	/** Plays until the game screen's own state is the named one, for at most the given time. */
	public boolean waitForGame(String stateName, double seconds) {
		return until(() -> state() instanceof StateGame && field(state(), "_state").toString().equals(stateName),
				seconds);
	}

	/** Taps a pair that can be linked now, as a player who sees the board would; false if none. */
	public boolean tapPair() {
		Match pair = ((Board) field(state(), "_board")).solutions();
		if (pair.isEmpty()) {
			return false;
		}
		tapCell(pair.get(0));
		tapCell(pair.get(pair.size() - 1));
		return true;
	}

	public void tapCell(Coord cell) {
		Vector2 board = field(StateGame.class, "gemsInitial");
		// Cells are 76 pixels square from gemsInitial, and the tap lands at the centre. Cell (1,
		// 1) is at board + 114.
		tap((int) board.x + cell.x * 76 + 38, (int) board.y + cell.y * 76 + 38);
	}

	/** A field of owner, or a static field when owner is a class. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			// A null receiver reads a static field.
			return (T) field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

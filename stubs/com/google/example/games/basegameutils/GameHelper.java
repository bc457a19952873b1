// Stand-in for the Play Games sign-in helper: onStart signs in at once, onStop signs out.
package com.google.example.games.basegameutils;

import android.app.Activity;

public class GameHelper {
	public static final int CLIENT_GAMES = 1;

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private GameHelperListener listener;
	private boolean signedIn;

	public GameHelper(Activity activity, int clientsToUse) {
	}

	public void setup(GameHelperListener gameHelperListener) {
		listener = gameHelperListener;
	}

	public void onStart(Activity activity) {
		signedIn = true;
		listener.onSignInSucceeded();
	}

	public void onStop() {
		signedIn = false;
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	/** The signed-in session that the Games calls take. */
	public Object getApiClient() {
		return this;
	}
}

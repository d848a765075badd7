/*
 * A GameState whose start and answer handlers both do nothing, so the game ignores button presses
 * while in it.
 */
package net.galnoren.android.sagasuccha;

import android.widget.Button;

public class WaitingGameState implements GameState {
	private static final WaitingGameState _singleton = new WaitingGameState();

	/**
	 * Private, so callers share the one instance from getInstance.
	 */
	private WaitingGameState() {}
	
	public static GameState getInstance() {
		return _singleton;
	}
	
	@Override
	public void onStart(GameContext context) {
		// do nothing
	}

	@Override
	public void onAnswer(GameContext context, Button button) {
		// do nothing
	}

	
}

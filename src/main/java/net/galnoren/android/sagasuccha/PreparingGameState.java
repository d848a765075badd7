/*
 * Stateless singleton for the state before a game or after one ends: a start press begins a new
 * game through GameContext.startGame, and answer presses are ignored.
 */
package net.galnoren.android.sagasuccha;

import android.widget.Button;

public class PreparingGameState implements GameState {

    private static final PreparingGameState _singleton = new PreparingGameState();

    private PreparingGameState() {
    }

    public static GameState getInstance() {
        return _singleton;
    }

    @Override
    public void onStart(GameContext context) {
        context.startGame();
    }

    @Override
    public void onAnswer(GameContext context, Button answerButton) {
        // 何もしない
    }

} // end of class

/*
 * Stateless singleton for the state in which a round is live: a start press is ignored, and an
 * answer press is passed to GameContext.answer for judging.
 */
package net.galnoren.android.sagasuccha;

import android.widget.Button;

public class PlayingGameState implements GameState {

    private static final PlayingGameState _singleton = new PlayingGameState();

    private PlayingGameState() {
    }

    public static GameState getInstance() {
        return _singleton;
    }

    @Override
    public void onStart(GameContext context) {
        // 何もしない
    }

    @Override
    public void onAnswer(GameContext context, Button answerButton) {
        context.answer(answerButton);
    }

} // end of class

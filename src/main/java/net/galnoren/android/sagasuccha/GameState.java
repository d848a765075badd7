/*
 * Per-state handlers to which GameContext forwards start and answer presses.
 */
package net.galnoren.android.sagasuccha;

import android.widget.Button;

public interface GameState {

    public void onStart(GameContext context);

    public void onAnswer(GameContext context, Button answerButton);

} // end of interface

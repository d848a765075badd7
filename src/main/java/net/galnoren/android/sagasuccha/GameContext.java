/*
 * Runs a timed matching quiz on the activity's views: each round shows a question string and fills
 * every answer button, and the player must press a button whose text equals the question before
 * the round's time runs out. A main-thread Handler drives the flow: prepareNextGame hides the
 * board and posts _startGameRunnable after WAIT_SPAN, which starts the next round, records
 * _startTime and posts _countdownRunnable, which redraws the timer every TIMER_SPAN ms and calls
 * stopGame at zero. Button presses arrive through onStart and onAnswer, which delegate to the
 * GameState singleton held in _state, and the states call back into startGame or answer. A win
 * scores the remaining time, writes running totals to preferences and queues the next round, while
 * a wrong press or a timeout returns to the preparing state with the start button shown.
 */
package net.galnoren.android.sagasuccha;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

import net.galnoren.util.StringUtils;

public class GameContext {

    /**
     * Upper bound of a round in seconds. setGameTime never exceeds it, and onWin scores the
     * remaining time against this value rather than against the current round's limit.
     */
    public static final double DEFAULT_GAME_TIME = 10.0;
    /**
     * showRound uses items[0] as the question when nextInt(30) returns 0, which is about one round
     * in 30.
     */
    public static final int ANSWER_CHANGE_RATE = 30;

    /**
     * Milliseconds between countdown ticks. This also sets how closely _nanos, and so the score,
     * follows the actual moment of the press.
     */
    public static final int TIMER_SPAN = 10;
    /**
     * Milliseconds of pause between hiding the board and starting the next round.
     */
    public static final int WAIT_SPAN = 1000;

    protected GameState _state = null;
    protected int _stage = 0;
    protected long _score = 0;
    protected long _startTime = 0;
    protected double _gameTime = DEFAULT_GAME_TIME;
    /**
     * Elapsed nanoseconds of the current round as last drawn by showTimer. onWin reads this value
     * and does not read a fresh clock.
     */
    protected long _nanos = 0;

    protected final MainActivity _mainActivity;

    private Handler _handler = new Handler();

    /**
     * Re-posts itself every TIMER_SPAN ms until showTimer reports no time left. answer and
     * prepareNextGame stop it by removing the callback.
     */
    private Runnable _countdownRunnable = new Runnable() {

        @Override
        public void run() {
            long nanos = System.nanoTime() - _startTime;
            boolean countdown = showTimer(nanos);
            if (!countdown) {
                stopGame();
            } else {
                _handler.postDelayed(this, TIMER_SPAN);
            }
        }
    };

    private Runnable _startGameRunnable = new Runnable() {

        @Override
        public void run() {
            // The state becomes Playing only at this point, so answer presses made during the
            // WAIT_SPAN pause are handled by the waiting state.
            _state = PlayingGameState.getInstance();
            startRound();
            // _startTime is taken after startRound has drawn the board, so the time spent drawing
            // is not counted against the player.
            _startTime = System.nanoTime();
            _handler.postDelayed(_countdownRunnable, TIMER_SPAN);
        }
    };

    public GameContext(MainActivity mainActivity) {
        _mainActivity = mainActivity;

        // Setting the preparing state first makes _state non-null before any click can arrive, and
        // it also shows the start button.
        stopGame();

        // スコア表示
        showScore(_mainActivity._viewHolder._totalScoreTextView, _mainActivity.getPreferenceLong(MainActivity.StateKey.totalScore));
        showScore(_mainActivity._viewHolder._hiScoreTextView, _mainActivity.getPreferenceLong(MainActivity.StateKey.highScore));
        showScore(_mainActivity._viewHolder._maxStageTextView, _mainActivity.getPreferenceLong(MainActivity.StateKey.maxStage));

        resetGameScore();
        // Fills the question and the buttons once, so the board is not empty before the first
        // start.
        showRound();
    }

    public double getSeconds(long nanos) {
        // For example, 2,500,000,000 ns gives 2.5 s.
        return (1.0 * nanos) / 1e9;
    }

    /**
     * タイマーを表示します。
     *
     * @param nanos タイマー
     * @return 制限時間内かどうか
     */
    public boolean showTimer(long nanos) {
        // タイマー
        _nanos = nanos;
        double run = getSeconds(_nanos);
        double remain = _gameTime - run;
        // Clamped at zero so that a late tick shows 0.000 instead of a negative time. For example,
        // with a limit of 10 s and 3.2 s elapsed, the timer shows 6.800 and the method returns
        // true.
        if (0 >= remain) {
            remain = 0d;
        }
        //--s.sss
        String s = String.format("%1$.3f", remain);
        _mainActivity._viewHolder._timeLimitTextView.setText(s);

        return 0 < remain;
    }

    /*
     * 答えをセットします。
     */
    public void setValue(TextView textView, String answer) {
        Class<? extends View> cls = textView.getClass();
        // Compares the exact runtime class, so only a plain Button, and not a subclass, has its
        // background reset to the neutral drawable. That reset clears a win or loss colour left
        // from the previous round.
        if (Button.class == cls) {
            textView.setBackgroundResource(R.drawable.custom_btn_arsenic);
        }
        textView.setText(answer);
        textView.setVisibility(View.VISIBLE);
    }

    /*
     * 制限時間を出題回数に応じて変更します。
     */
    private void setGameTime() {
        // _stage is 1 on the first round because startRound increments it before calling this. For
        // example, stage 6 gives 9.5 s, and stage 701 or above gives 0.8 s.
        if (5 >= _stage) {
            _gameTime = 10d;
        } else if (10 >= _stage) {
            _gameTime = 9.5d;
        } else if (15 >= _stage) {
            _gameTime = 9d;
        } else if (20 >= _stage) {
            _gameTime = 8.5d;
        } else if (30 >= _stage) {
            _gameTime = 8d;
        } else if (40 >= _stage) {
            _gameTime = 7.5d;
        } else if (50 >= _stage) {
            _gameTime = 7d;
        } else if (60 >= _stage) {
            _gameTime = 6.5d;
        } else if (70 >= _stage) {
            _gameTime = 6d;
        } else if (80 >= _stage) {
            _gameTime = 5.5d;
        } else if (100 >= _stage) {
            _gameTime = 5d;
        } else if (120 >= _stage) {
            _gameTime = 4.75d;
        } else if (140 >= _stage) {
            _gameTime = 4.5d;
        } else if (160 >= _stage) {
            _gameTime = 4.25d;
        } else if (180 >= _stage) {
            _gameTime = 4d;
        } else if (200 >= _stage) {
            _gameTime = 3.75d;
        } else if (220 >= _stage) {
            _gameTime = 3.5d;
        } else if (240 >= _stage) {
            _gameTime = 3.25d;
        } else if (260 >= _stage) {
            _gameTime = 3d;
        } else if (290 >= _stage) {
            _gameTime = 2.8d;
        } else if (320 >= _stage) {
            _gameTime = 2.6d;
        } else if (350 >= _stage) {
            _gameTime = 2.4d;
        } else if (380 >= _stage) {
            _gameTime = 2.2d;
        } else if (410 >= _stage) {
            _gameTime = 2d;
        } else if (450 >= _stage) {
            _gameTime = 1.8d;
        } else if (500 >= _stage) {
            _gameTime = 1.6d;
        } else if (600 >= _stage) {
            _gameTime = 1.4d;
        } else if (650 >= _stage) {
            _gameTime = 1.2d;
        } else if (700 >= _stage) {
            _gameTime = 1d;
        } else {
            _gameTime = 0.8d;
        }
    }

    /**
     * 問題と回答を表示します。
     */
    public void showRound() {
        final String[] items = Quiz.getNextShuffledItem();
        final String question;
        // Usually the question is items[1], which only the button at theOne shows. In the swapped
        // case the question is items[0], which every other button shows, so with N buttons N − 1
        // of them match.
        if (0 == new Random().nextInt(ANSWER_CHANGE_RATE)) {
            question = items[0]; // 答えと問題が同じパターン
        } else {
            question = items[1];
        }
        // Index into _answerButtons, whose order is row by row as the ViewHolder collected them.
        final int theOne = new Random().nextInt(_mainActivity._viewHolder._answerButtons.size());

        // 問題表示
        setValue(_mainActivity._viewHolder._questionTextView, question);

        // 回答表示
        for (int i = 0; i < _mainActivity._viewHolder._answerButtons.size(); i++) {
            Button button = _mainActivity._viewHolder._answerButtons.get(i);
            String value = (theOne == i) ? items[1] : items[0]; // 答えの位置の違い
            setValue(button, value);
        }
    }

    /**
     * ゲームレベルを上げ、問題と答えを表示します。
     */
    private void startRound() {
        // The stage must rise before setGameTime and showStage read it.
        _stage++;
        setGameTime();
        showTimer(0L);
        showStage();
        showRound();
    }

    public void showScore(TextView textView, long score) {
        // Grouped integer; for example, 13500 becomes "13,500" under a locale that groups with
        // commas.
        final String s = String.format("%1$,d", score);
        textView.setText(s);
    }

    /**
     * スコアを表示します。
     */
    public void showScore() {
        showScore(_mainActivity._viewHolder._scoreTextView, _score);
    }

    /**
     * ステージを表示します。
     */
    public void showStage() {
        showScore(_mainActivity._viewHolder._stageTextView, _stage);
    }

    /**
     * ゲームのステージ、スコア、タイマー表示をリセットします。
     */
    public void resetGameScore() {
        _stage = 0;
        _score = 0L;
        showScore();
        showStage();
        showTimer(0);
    }

    /**
     * ゲームをスタートします。問題、解答は表示しません。
     */
    public void startGame() {
        _mainActivity._viewHolder._startButton.setVisibility(View.INVISIBLE);
        // setGameTime recomputes _gameTime at each round start, so this reset only affects the
        // full time that resetGameScore's timer shows before round one.
        _gameTime = DEFAULT_GAME_TIME;
        resetGameScore();
        // 0 is passed as the id to keep, so every answer button whose id differs from 0 is hidden.
        prepareNextGame(0);
    }

    /**
     * Both pending runnables are removed before one new start is posted, so repeated calls never
     * leave two rounds or two countdowns queued. The button whose id equals
     * hideExcludedButtonResId stays visible, which keeps the winning button and its colour on
     * screen during the pause.
     */
    public void prepareNextGame(int hideExcludedButtonResId) {
        _state = WaitingGameState.getInstance();
        _handler.removeCallbacks(_startGameRunnable);
        _handler.removeCallbacks(_countdownRunnable);
        _startTime = 0;
        _mainActivity._viewHolder._questionTextView.setVisibility(View.INVISIBLE);

        for (Button button : _mainActivity._viewHolder._answerButtons) {
            if (hideExcludedButtonResId != button.getId()) {
                button.setVisibility(View.INVISIBLE);
            }
        }

        _handler.postDelayed(_startGameRunnable, WAIT_SPAN);
    }

    /**
     * ゲームをストップします。
     */
    public void stopGame() {
        _state = PreparingGameState.getInstance();

        _mainActivity._viewHolder._startButton.setVisibility(View.VISIBLE);
    }

    public void onWin(Button answerButton) {
        answerButton.setBackgroundResource(R.drawable.custom_btn_genoa);

        // The score is the milliseconds left out of DEFAULT_GAME_TIME, times a multiplier that
        // grows by one every ten stages. For example, stage 12 answered at 3.25 s gives (10 −
        // 3.25) × 1000 = 6750, and the integer multiplier (12 − 1) / 10 + 1 = 2 makes it 13500.
        long newScore = (long) ((DEFAULT_GAME_TIME - getSeconds(_nanos)) * 1000d);
        newScore *= (_stage - 1) / 10 + 1;

        _score += newScore;
        // totalScore grows across games on every win. The high score is compared with this game's
        // running _score, and the max stage with the current stage.
        long totalScore = _mainActivity.getPreferenceLong(MainActivity.StateKey.totalScore);
        long hiScore = _mainActivity.getPreferenceLong(MainActivity.StateKey.highScore);
        long maxStage = _mainActivity.getPreferenceLong(MainActivity.StateKey.maxStage);

        // スコア記録
        totalScore += newScore;
        showScore(_mainActivity._viewHolder._totalScoreTextView, totalScore);
        _mainActivity.putPreferenceLong(MainActivity.StateKey.totalScore, totalScore);

        if (hiScore < _score) {
            showScore(_mainActivity._viewHolder._hiScoreTextView, _score);
            _mainActivity.putPreferenceLong(MainActivity.StateKey.highScore, _score);
        }
        if (maxStage < _stage) {
            showScore(_mainActivity._viewHolder._maxStageTextView, _stage);
            _mainActivity.putPreferenceLong(MainActivity.StateKey.maxStage, _stage);
        }

        // スコア表示
        showScore(_mainActivity._viewHolder._scoreTextView, _score);

        prepareNextGame(answerButton.getId());
    }

    public void onLose(Button answerButton) {
        // No new round is posted, so the board stays as it is, with the pressed button coloured,
        // until start is pressed again. _score is reset only by the next startGame.
        answerButton.setBackgroundResource(R.drawable.custom_btn_orange);
        stopGame();
    }

    public void answer(Button answerButton) {
        // The countdown is cancelled and the state switched before judging. The timer therefore
        // freezes at the press, and any further presses go to the waiting state.
        _handler.removeCallbacks(_countdownRunnable);
        _state = WaitingGameState.getInstance();

        // 入力文字列
        final String question = _mainActivity._viewHolder._questionTextView.getText().toString();
        final String answer = answerButton.getText().toString();

        if (StringUtils.equals(question, answer)) {
            onWin(answerButton);
        } else {
            onLose(answerButton);
        }
    }

    public void onStart() {
        // The current state decides whether this press has any effect.
        _state.onStart(this);
    }

    public void onAnswer(Button answerButton) {
        _state.onAnswer(this, answerButton);
    }

} // end of class

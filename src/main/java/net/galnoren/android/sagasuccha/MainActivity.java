/*
 * Hosts the game screen: onCreate inflates the layout, gathers its views in a ViewHolder and hands
 * them to a GameContext, which runs the game. The ViewHolder is also the click listener for the
 * start and answer buttons, and it forwards each press to the GameContext. Long values are stored
 * in preferences under StateKey names through helpers of the base activity. The options menu
 * shares the scores shown on screen or calls the base activity's sharing and about actions.
 */
package net.galnoren.android.sagasuccha;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.ad.AdActionBarActivity;
import net.galnoren.android.util.AndroidUtils;

public class MainActivity extends AdActionBarActivity {

    public static final String AD_ADMOB_UNIT_ID_FOR_BANNER = "ca-app-pub-0000000000000000/0000000000";
    public static final String AD_ADMOB_UNIT_ID_FOR_INTERSTITIAL = "ca-app-pub-0000000000000000/1111111111";
    /**
     * Asset font loaded in ViewHolder.init and set on the question and on every answer button.
     */
    public static final String ASSETS_PATH_FONT_YOMOGIFONT = "fonts/yomogifont.otf";

    /**
     * Each entry's name() is used as its preference key, so renaming an entry leaves any value
     * stored under the old name unread.
     */
    public enum StateKey {

        totalScore,
        highScore,
        maxStage,
        currentScore,
        timeLimit,
        statgeNumber;
    }

    /**
     * Both are created in onCreate. GameContext reads _viewHolder in its constructor, so the
     * ViewHolder must be built first.
     */
    protected ViewHolder _viewHolder = null;
    protected GameContext _gameStateContext = null;

    public long getPreferenceLong(StateKey stateKey) {
        return getPreferenceLong(stateKey.name());
    }

    public void putPreferenceLong(StateKey stateKey, long value) {
        putPreferenceLong(stateKey.name(), value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the ViewHolder is built, because its field initialisers call
        // findViewById on this layout.
        setContentView(R.layout.activity_main);

        _viewHolder = new ViewHolder();
        _gameStateContext = new GameContext(this);

        initAd(R.id.adIncludeView, R.id.adLinearLayout, R.id.adGameFeetLinearLayout, R.id.moreAppsButtonFrameLayout, AD_ADMOB_UNIT_ID_FOR_BANNER, AD_ADMOB_UNIT_ID_FOR_INTERSTITIAL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for every item handled here. Unknown ids take the base class's result instead.
        boolean handled = true;

        int id = item.getItemId();

        switch (id) {

            case R.id.action_tweet_score: {
                // スコアのツイート
                final StringBuilder tweetText = new StringBuilder();
                // Uses the already formatted on-screen texts rather than preference values, so the
                // shared numbers keep the same grouping, for example a line ending in "13,500".
                tweetText.append(String.format("%1$s %2$s\n", getString(R.string.total_score), _viewHolder._totalScoreTextView.getText().toString()));
                tweetText.append(String.format("%1$s %2$s\n", getString(R.string.hi_score), _viewHolder._hiScoreTextView.getText().toString()));
                tweetText.append(String.format("%1$s %2$s", getString(R.string.max_stage), _viewHolder._maxStageTextView.getText().toString()));
                String tweetAll = getString(R.string.text_tweet_score, tweetText.toString(), AndroidUtils.getPlayStoreWebUrl(this));
                tweet(tweetAll);
                break;
            }

            case R.id.action_tweet: {
                // ツイート
                tweetApp(R.string.text_share_app);
                break;
            }

            case R.id.action_share: {
                // 共有
                shareApp(R.string.app_name, R.string.share_app, R.string.text_share_app);
                break;
            }

            case R.id.action_give_five_starts:
                giveFiveStars();
                break;

            case R.id.action_about:
                showAbout(R.string.about_url);
                break;

            case R.id.action_about_tweecha:
                showAboutTweecha();
                break;

            case R.id.action_who_is_the_author:
                // 作者を知る
                openAuthor();
                break;

            case R.id.action_tweet_to_author:
                // 作者へのツイート
                tweetToAuthor();
                break;

            case R.id.action_send_a_gift_to_author:
                // 作者に寄付
                sendGiftToAuthor();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Inner class, so its field initialisers run findViewById on the enclosing activity. It can
     * only be constructed after setContentView.
     */
    public class ViewHolder implements View.OnClickListener {

        public final TextView _totalScoreTextView = findViewById(R.id.totalScoreTextView);
        public final TextView _hiScoreTextView = findViewById(R.id.hiScoreTextView);
        public final TextView _maxStageTextView = findViewById(R.id.maxStageTextView);
        public final TextView _scoreTextView = findViewById(R.id.scoreTextView);
        public final TextView _stageTextView = findViewById(R.id.stageTextView);
        public final TextView _timeLimitTextView = findViewById(R.id.timeLimitTextView);
        public final TextView _questionTextView = findViewById(R.id.questionTextView);
        public final Button _startButton = findViewById(R.id.startButton);
        /**
         * Filled row by row, left to right. GameContext.showRound picks the correct button by its
         * index in this list.
         */
        public final List<Button> _answerButtons = new ArrayList<>();

        public ViewHolder() {
            TableLayout answerTableLayout = findViewById(R.id.answerTableLayout);
            // 行がなくなる (getChildAt が null を返す) まで回答ボタンを集める
            for (int i = 0; 0 < answerTableLayout.getChildCount(); i++) {
                // The casts require every table child to be a TableRow and every row child to be a
                // Button; any other view type throws ClassCastException.
                TableRow tableRow = (TableRow) answerTableLayout.getChildAt(i);
                if (null == tableRow) {
                    break;
                }
                for (int j = 0; j < tableRow.getChildCount(); j++) {
                    Button button = (Button) tableRow.getChildAt(j);
                    if (null != button) {
                        _answerButtons.add(button);
                    }
                }
            }
            // Runs after the list is filled, so every collected button gets the listener and the
            // font.
            init();
        }

        public void init() {
            // One Typeface is created here and shared by all the views.
            final Typeface typeface = Typeface.createFromAsset(getAssets(), ASSETS_PATH_FONT_YOMOGIFONT);
            _questionTextView.setTypeface(typeface);
            _startButton.setOnClickListener(this);

            for (Button button : _answerButtons) {
                button.setOnClickListener(this);
                button.setTypeface(typeface);
            }
        }

        @Override
        public void onClick(View view) {
            // Ids not listed below are ignored. For a listed id, the current GameState inside
            // GameContext decides whether the press has any effect.
            final int viewId = view.getId();

            switch (viewId) {
                case R.id.startButton: // ゲーム開始
                    _gameStateContext.onStart();
                    break;

                case R.id.answerButton1:
                case R.id.answerButton2:
                case R.id.answerButton3:
                case R.id.answerButton4:
                case R.id.answerButton5:
                case R.id.answerButton6:
                case R.id.answerButton7:
                case R.id.answerButton8:
                case R.id.answerButton9:
                case R.id.answerButton10:
                case R.id.answerButton11:
                case R.id.answerButton12:
                case R.id.answerButton13:
                case R.id.answerButton14:
                case R.id.answerButton15:
                case R.id.answerButton16: // 回答
                    _gameStateContext.onAnswer((Button) view);
                    break;

                default:
                    break;
            }
        }
    } // end of class
} // end of class

/*
 * Robolectric tests that drive MainActivity through its views. launch() builds and sets up a fresh
 * activity, idle() moves the main looper's clock, and small helpers read texts, backgrounds and
 * visibility. Preferences persist across launches within one test, so a test can store figures
 * through one activity and check that a second launch shows them. Robolectric starts each test
 * from an empty app state, so figures begin at zero. The stage timings are built from
 * GameContext.WAIT_SPAN and the 10-second limit shown before stage 1.
 */
package net.galnoren.android.sagasuccha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

import net.galnoren.android.ad.AdActionBarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game's own package is instrumented so that its System.nanoTime follows the looper's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.galnoren.android.sagasuccha")
public class MainActivityTest {

    /**
     * The sixteen answer buttons in the order answer() scans them, so the first match in this
     * order is the one returned.
     */
    private static final int[] ANSWER_IDS = {
            R.id.answerButton1, R.id.answerButton2, R.id.answerButton3, R.id.answerButton4,
            R.id.answerButton5, R.id.answerButton6, R.id.answerButton7, R.id.answerButton8,
            R.id.answerButton9, R.id.answerButton10, R.id.answerButton11, R.id.answerButton12,
            R.id.answerButton13, R.id.answerButton14, R.id.answerButton15, R.id.answerButton16};

    private MainActivity launch() {
        // setup() takes the activity through create, start, resume and becoming visible. Each call
        // gives a new activity that shares the test's preferences.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms and advances the clock by that much.
        // Because the game's package is instrumented, its elapsed times move exactly with these
        // steps.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String figure(long value) {
        // Groups thousands the way the default locale does, for example 12345 as "12,345" in
        // English. Expected and shown figures share this format, so the locale does not matter.
        return String.format("%1$,d", value);
    }

    /** The answer whose text equals the question (right) or differs from it. */
    private static Button answer(MainActivity activity, boolean right) {
        // With right true it returns the first button whose text equals the question, and with
        // false the first whose text differs. When no button qualifies it throws AssertionError,
        // which fails the calling test.
        String question = text(activity, R.id.questionTextView);
        for (int id : ANSWER_IDS) {
            Button button = activity.findViewById(id);
            if (right == question.equals(button.getText().toString())) {
                return button;
            }
        }
        throw new AssertionError("no such answer");
    }

    private static int background(View view) {
        // Gives the resource id the background was inflated from, so a button's state can be told
        // by its drawable.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static MainActivity startStage1(MainActivity activity) {
        activity.findViewById(R.id.startButton).performClick();
        // Waiting a full WAIT_SPAN after the start tap brings up stage 1 with its countdown
        // running.
        idle(GameContext.WAIT_SPAN);
        return activity;
    }

    private static int visibility(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launchShowsStoredFiguresAndAFirstRound() {
        MainActivity stored = launch();
        // The figures go in through a first activity, and the launch below must read them back
        // from preferences.
        stored.putPreferenceLong(MainActivity.StateKey.totalScore, 12345);
        stored.putPreferenceLong(MainActivity.StateKey.highScore, 678);
        stored.putPreferenceLong(MainActivity.StateKey.maxStage, 9);

        MainActivity activity = launch();

        assertEquals(figure(12345), text(activity, R.id.totalScoreTextView));
        assertEquals(figure(678), text(activity, R.id.hiScoreTextView));
        assertEquals("9", text(activity, R.id.maxStageTextView));
        assertEquals("0", text(activity, R.id.scoreTextView));
        assertEquals("0", text(activity, R.id.stageTextView));
        // The limit is shown in seconds with three decimals, so the 10-second limit reads "10.000"
        // before any stage starts.
        assertEquals("10.000", text(activity, R.id.timeLimitTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.startButton));
        assertTrue(text(activity, R.id.questionTextView).length() > 0);
        for (int id : ANSWER_IDS) {
            assertEquals(View.VISIBLE, visibility(activity, id));
            assertEquals(R.drawable.custom_btn_arsenic, background(activity.findViewById(id)));
        }
        // Each call throws unless the first round has at least one matching answer and one
        // non-matching answer.
        answer(activity, true);
        answer(activity, false);
    }

    @Test
    public void startWaitsThenShowsStage1WithTheCountdownRunning() {
        MainActivity activity = launch();
        activity.findViewById(R.id.startButton).performClick();

        assertEquals(View.INVISIBLE, visibility(activity, R.id.startButton));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.questionTextView));
        for (int id : ANSWER_IDS) {
            assertEquals(View.INVISIBLE, visibility(activity, id));
        }

        // One millisecond before WAIT_SPAN the stage is still 0, and exactly at WAIT_SPAN it
        // becomes 1.
        idle(GameContext.WAIT_SPAN - 1);
        assertEquals("0", text(activity, R.id.stageTextView));
        idle(1);
        assertEquals("1", text(activity, R.id.stageTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.questionTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.answerButton16));
        idle(1500);
        // 1500 ms into stage 1 the countdown reads 10.000 − 1.500 = 8.500.
        assertEquals("8.500", text(activity, R.id.timeLimitTextView));
    }

    @Test
    public void rightAnswerScoresAndKeepsTheFigures() {
        MainActivity activity = launch();
        activity.putPreferenceLong(MainActivity.StateKey.totalScore, 1000);
        activity.putPreferenceLong(MainActivity.StateKey.highScore, 5000);
        startStage1(activity);
        // After 2500 ms, 7500 ms of the 10-second limit remain.
        idle(2500);

        Button right = answer(activity, true);
        right.performClick();

        assertEquals(R.drawable.custom_btn_genoa, background(right));
        // The gain equals the 7500 ms left. The total becomes 1000 + 7500 = 8500, and the stored
        // high score of 5000 is beaten and replaced by 7500.
        assertEquals(figure(7500), text(activity, R.id.scoreTextView));
        assertEquals(figure(8500), text(activity, R.id.totalScoreTextView));
        assertEquals(figure(7500), text(activity, R.id.hiScoreTextView));
        assertEquals("1", text(activity, R.id.maxStageTextView));
        // The new figures are already saved in preferences when the click returns, not only shown.
        assertEquals(8500, activity.getPreferenceLong(MainActivity.StateKey.totalScore));
        assertEquals(7500, activity.getPreferenceLong(MainActivity.StateKey.highScore));
        assertEquals(1, activity.getPreferenceLong(MainActivity.StateKey.maxStage));
        // The right button stays visible with the genoa background until the next stage, which
        // then resets it to arsenic.
        assertEquals(View.VISIBLE, right.getVisibility());

        idle(GameContext.WAIT_SPAN);
        assertEquals("2", text(activity, R.id.stageTextView));
        assertEquals(R.drawable.custom_btn_arsenic, background(right));
    }

    @Test
    public void highScoreAndMaxStageStayWhenNotBeaten() {
        MainActivity stored = launch();
        // A single stage-1 answer gains at most the 10000 ms of its limit, so these stored records
        // cannot be beaten.
        stored.putPreferenceLong(MainActivity.StateKey.highScore, 100000);
        stored.putPreferenceLong(MainActivity.StateKey.maxStage, 50);
        MainActivity activity = startStage1(launch());

        answer(activity, true).performClick();

        assertEquals(figure(100000), text(activity, R.id.hiScoreTextView));
        assertEquals("50", text(activity, R.id.maxStageTextView));
        assertEquals(100000, activity.getPreferenceLong(MainActivity.StateKey.highScore));
        assertEquals(50, activity.getPreferenceLong(MainActivity.StateKey.maxStage));
    }

    @Test
    public void stagesAboveTenScoreDoubleWithAShorterLimit() {
        MainActivity activity = startStage1(launch());
        // Ten instant right answers, each followed by a WAIT_SPAN, carry the game from stage 1 to
        // stage 11.
        for (int stage = 1; stage < 11; stage++) {
            answer(activity, true).performClick();
            idle(GameContext.WAIT_SPAN);
        }
        assertEquals("11", text(activity, R.id.stageTextView));
        assertEquals("9.000", text(activity, R.id.timeLimitTextView));
        String before = text(activity, R.id.scoreTextView);
        idle(1000);

        answer(activity, true).performClick();

        // Stripping every non-digit removes the grouping separators, so a figure such as "18,000"
        // parses as 18000.
        long gained = Long.parseLong(text(activity, R.id.scoreTextView).replaceAll("\\D", ""))
                - Long.parseLong(before.replaceAll("\\D", ""));
        assertEquals(2 * 9000, gained);
    }

    @Test
    public void wrongAnswerStopsTheGame() {
        MainActivity activity = startStage1(launch());

        Button wrong = answer(activity, false);
        wrong.performClick();

        // A wrong tap marks that button orange and brings the start button back at once.
        assertEquals(R.drawable.custom_btn_orange, background(wrong));
        assertEquals(View.VISIBLE, visibility(activity, R.id.startButton));
        // Well past WAIT_SPAN no further stage starts. The max stage stays 0 because stage 1 was
        // never cleared.
        idle(GameContext.WAIT_SPAN + 1000);
        assertEquals("1", text(activity, R.id.stageTextView));
        assertEquals("0", text(activity, R.id.maxStageTextView));
    }

    @Test
    public void timeOutStopsTheGame() {
        MainActivity activity = startStage1(launch());

        // At 9990 ms of the 10-second limit the game is still running, and the last 10 ms end it.
        idle(9990);
        assertEquals(View.INVISIBLE, visibility(activity, R.id.startButton));
        idle(10);

        assertEquals("0.000", text(activity, R.id.timeLimitTextView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.startButton));
    }

    @Test
    public void tapsThatDoNotCount() {
        MainActivity activity = launch();
        Button right = answer(activity, true);
        // Before any start, a tap on the right answer changes neither the background nor the
        // score.
        right.performClick();
        assertEquals(R.drawable.custom_btn_arsenic, background(right));
        assertEquals("0", text(activity, R.id.scoreTextView));

        activity.findViewById(R.id.startButton).performClick();
        // performClick reaches the listener even on an invisible button, so the game itself must
        // ignore taps during the wait.
        right.performClick();
        assertEquals(R.drawable.custom_btn_arsenic, background(right));
        idle(GameContext.WAIT_SPAN);
        assertEquals("1", text(activity, R.id.stageTextView));

        // A second start tap while stage 1 runs also reaches its listener. Since the stage stays 1
        // after WAIT_SPAN, the game ignores it.
        activity.findViewById(R.id.startButton).performClick();
        idle(GameContext.WAIT_SPAN);
        assertEquals("1", text(activity, R.id.stageTextView));
        assertEquals(View.INVISIBLE, visibility(activity, R.id.startButton));
    }

    @Test
    public void figuresSurviveARestart() {
        MainActivity activity = startStage1(launch());
        answer(activity, true).performClick();
        String total = text(activity, R.id.totalScoreTextView);

        // The restarted activity reads the saved total, the high score and max stage 1, but begins
        // with a score of 0.
        MainActivity restarted = launch();

        assertEquals(total, text(restarted, R.id.totalScoreTextView));
        // The high score equals the total because this test's preferences started empty.
        assertEquals(total, text(restarted, R.id.hiScoreTextView));
        assertEquals("1", text(restarted, R.id.maxStageTextView));
        assertEquals("0", text(restarted, R.id.scoreTextView));
    }

    private static Intent clickMenu(MainActivity activity, int itemId) {
        // clickMenuItem runs the activity's menu handling for that id, and getNextStartedActivity
        // takes the oldest recorded intent, or null if none was started.
        shadowOf(activity).clickMenuItem(itemId);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String view(MainActivity activity, int itemId) {
        Intent intent = clickMenu(activity, itemId);
        // A menu item that starts nothing gives a null intent, which fails here with an exception.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String tweeted(MainActivity activity, int itemId) {
        String url = view(activity, itemId);
        assertTrue(url, url.startsWith(AdActionBarActivity.TWEET_URL));
        // getQueryParameter undoes the percent-encoding, giving back the exact text passed to
        // tweet.
        return android.net.Uri.parse(url).getQueryParameter("text");
    }

    @Test
    public void menuTweetScoreCarriesTheShownFigures() {
        MainActivity activity = launch();
        // Only the total is stored, so the high score and max stage read as 0 in the tweet.
        activity.putPreferenceLong(MainActivity.StateKey.totalScore, 4321);
        activity = launch();

        String text = tweeted(activity, R.id.action_tweet_score);

        // Each figure line is its label, a space, the grouped figure and a newline, and the max
        // stage line is last before the URL.
        assertTrue(text, text.contains(activity.getString(R.string.total_score) + " " + figure(4321) + "\n"));
        assertTrue(text, text.contains(activity.getString(R.string.hi_score) + " 0\n"));
        assertTrue(text, text.contains(activity.getString(R.string.max_stage) + " 0"));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=net.galnoren.android.sagasuccha"));
    }

    @Test
    public void menuTweetTweetsTheAppWithItsStoreUrl() {
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.text_share_app, "https://play.google.com/store/apps/details?id=net.galnoren.android.sagasuccha"),
                tweeted(activity, R.id.action_tweet));
    }

    @Test
    public void menuShareSendsTheAppThroughAChooser() {
        MainActivity activity = launch();
        Intent chooser = clickMenu(activity, R.id.action_share);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_app), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.galnoren.android.sagasuccha"));
    }

    @Test
    public void menuGiveFiveStarsOpensTheStorePage() {
        assertEquals("market://details?id=net.galnoren.android.sagasuccha", view(launch(), R.id.action_give_five_starts));
    }

    @Test
    public void menuAboutOpensTheAboutUrl() {
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.about_url), view(activity, R.id.action_about));
    }

    @Test
    public void menuAboutTweechaOpensItsPage() {
        assertEquals(AdActionBarActivity.ABOUT_TWEECHA_URL, view(launch(), R.id.action_about_tweecha));
    }

    @Test
    public void menuWhoIsTheAuthorOpensTheAuthorsApps() {
        assertEquals(AdActionBarActivity.AUTHOR_APPS_URL, view(launch(), R.id.action_who_is_the_author));
    }

    @Test
    public void menuTweetToAuthorAddressesTheAuthor() {
        // The decoded text is the handle with its trailing space.
        assertEquals(AdActionBarActivity.AUTHOR_TWITTER_ACCOUNT + " ", tweeted(launch(), R.id.action_tweet_to_author));
    }

    @Test
    public void menuSendAGiftOpensTheGiftPage() {
        assertEquals(AdActionBarActivity.AUTHOR_GIFT_URL, view(launch(), R.id.action_send_a_gift_to_author));
    }

    @Test
    public void adAreaHoldsTheBannerTheGameFeatSlotAndMoreApps() {
        MainActivity activity = launch();

        // Child 0 of each slot is the view that initAd added, which holds only if the layout
        // leaves these slots empty.
        AdView banner = (AdView) ((ViewGroup) activity.findViewById(R.id.adLinearLayout)).getChildAt(0);
        assertEquals(MainActivity.AD_ADMOB_UNIT_ID_FOR_BANNER, banner.getAdUnitId());
        AdView gameFeat = (AdView) ((ViewGroup) activity.findViewById(R.id.adGameFeetLinearLayout)).getChildAt(0);
        assertEquals(AdActionBarActivity.GAMEFEAT_AD_UNIT_ID, gameFeat.getAdUnitId());
        // A non-zero height shows the banner was measured during setup's layout pass.
        assertNotEquals(0, banner.getHeight());

        ((ViewGroup) activity.findViewById(R.id.moreAppsButtonFrameLayout)).getChildAt(0).performClick();
        // The more-apps button is child 0 of its frame, and clicking it starts the author's apps
        // page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActionBarActivity.AUTHOR_APPS_URL, intent.getDataString());
    }
}

/*
 * Base activity that games extend for three things: long values kept in a private preferences file
 * named after the package, an ad area built by initAd inside an included layout, and menu actions
 * that start other apps. Every link action goes through openUrl, which starts an ACTION_VIEW
 * intent. tweet builds a tweet link from URI-encoded text. tweetApp and shareApp both format a
 * string resource with the store web URL that AndroidUtils derives from the package name. initAd
 * looks views up by id, so it must run after the content view is set; called earlier, its lookups
 * find nothing and it fails.
 */
package net.galnoren.android.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.galnoren.android.sagasuccha.R;
import net.galnoren.android.util.AndroidUtils;

/**
 * Base activity: preferences, the ad area and the menu's share, tweet, store and author actions.
 */
public class AdActionBarActivity extends Activity {

    public static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";
    public static final String MARKET_DETAILS_URL = "market://details?id=";
    // Placeholders: fill in the author's real addresses and account.
    public static final String ABOUT_TWEECHA_URL = "https://example.com/tweecha";
    public static final String AUTHOR_APPS_URL = "https://example.com/author/apps";
    public static final String AUTHOR_TWITTER_ACCOUNT = "@author";
    public static final String AUTHOR_GIFT_URL = "https://example.com/author/gift";
    /** Unit id of the stand-in that fills the GameFeat slot. */
    public static final String GAMEFEAT_AD_UNIT_ID = "GameFeat";

    /**
     * A key that was never written reads as 0, so a fresh install shows zeros for every stored
     * figure.
     */
    public long getPreferenceLong(String key) {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE).getLong(key, 0L);
    }

    public void putPreferenceLong(String key, long value) {
        // apply() changes the in-memory preferences at once and saves to disk in the background,
        // so the next getPreferenceLong already sees the new value.
        getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /**
     * 広告を表示します。
     */
    public void initAd(int adIncludeViewId, int adLinearLayoutId, int adGameFeatLinearLayoutId, int moreAppsButtonFrameLayoutId, String bannerUnitId, String interstitialUnitId) {
        // adIncludeViewId is found in the activity, and the other three ids are found inside that
        // view. The banner, GameFeat and more-apps ids must name ViewGroups, or the slot lookups
        // fail to cast.
        final View adIncludeView = findViewById(adIncludeViewId);
        // One request is built and shared by the banner, the interstitial and the GameFeat loads.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // バナー
        addAdView(adIncludeView.findViewById(adLinearLayoutId), bannerUnitId, adRequest);

        // インタースティシャル
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialUnitId);
        interstitialAd.loadAd(adRequest);

        // GameFeat
        addAdView(adIncludeView.findViewById(adGameFeatLinearLayoutId), GAMEFEAT_AD_UNIT_ID, adRequest);

        // その他のアプリ
        final Button moreAppsButton = new Button(this);
        moreAppsButton.setText(R.string.more_apps);
        // The more-apps button opens the same page as the author menu action, through openAuthor,
        // and is appended as the frame's last child.
        moreAppsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openAuthor();
            }
        });
        ((ViewGroup) adIncludeView.findViewById(moreAppsButtonFrameLayoutId)).addView(moreAppsButton);
    }

    /**
     * Builds a banner-sized view for the given unit id, attaches it to the slot, then loads it
     * with the shared request.
     */
    private void addAdView(ViewGroup slot, String unitId, AdRequest adRequest) {
        final AdView adView = new AdView(this);
        adView.setAdUnitId(unitId);
        adView.setAdSize(AdSize.BANNER);
        slot.addView(adView);
        adView.loadAd(adRequest);
    }

    protected void openUrl(String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void tweet(String text) {
        // Uri.encode percent-encodes the text so spaces, newlines, '&' and '#' stay inside the
        // text parameter; for example "a b" becomes "a%20b".
        openUrl(TWEET_URL + Uri.encode(text));
    }

    /**
     * The text gets the store web URL as its first argument, where it takes one.
     */
    public void tweetApp(int textResId) {
        // A resource with a %1$s placeholder receives the store web URL plus this package name; a
        // resource without one ignores the extra argument.
        tweet(getString(textResId, AndroidUtils.getPlayStoreWebUrl(this)));
    }

    /**
     * Offers plain text through the system chooser titled by chooserTitleResId. The subject is the
     * bare string and the body is formatted with the store URL, as in tweetApp.
     */
    public void shareApp(int subjectResId, int chooserTitleResId, int textResId) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(subjectResId));
        intent.putExtra(Intent.EXTRA_TEXT, getString(textResId, AndroidUtils.getPlayStoreWebUrl(this)));
        startActivity(Intent.createChooser(intent, getString(chooserTitleResId)));
    }

    public void giveFiveStars() {
        // The market: scheme goes straight to a store app; without one installed, openUrl's
        // startActivity throws.
        openUrl(MARKET_DETAILS_URL + getPackageName());
    }

    public void showAbout(int urlResId) {
        // The page address is read from a string resource, so each app supplies its own.
        openUrl(getString(urlResId));
    }

    public void showAboutTweecha() {
        openUrl(ABOUT_TWEECHA_URL);
    }

    public void openAuthor() {
        openUrl(AUTHOR_APPS_URL);
    }

    public void tweetToAuthor() {
        // The trailing space lets whatever the user types after the handle start as a new word.
        tweet(AUTHOR_TWITTER_ACCOUNT + " ");
    }

    public void sendGiftToAuthor() {
        openUrl(AUTHOR_GIFT_URL);
    }

} // end of class

/*
 * Full-screen player that picks a video for the current country and language and plays it once the
 * YouTube player view is initialised. onCreate reports a screen-view event to GTM, then starts
 * initialisation with the API key. Success loads the video, a recoverable failure shows a dialog
 * whose result retries initialisation, and any other failure shows a toast with the error.
 */
package com.telvinor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.telvinor.android.GTMService;
import com.telvinor.android.R;
import com.telvinor.android.data.Dataset;

import java.util.HashMap;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final int RECOVERY_DIALOG_REQUEST = 1;
    private Dataset dataset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_player);
        dataset = (Dataset) getApplication();
        // uid is sent only when user info exists, has an id and is logged in; the country code
        // falls back to the default string resource when no country is set.
        GTMService.getInstance(this).pushEvent("screenVisible", DataLayer.mapOf("uid", dataset.getUserInfo() != null && dataset.getUserInfo().getId() != null && dataset.getUserInfo().isLoggedIn() ? dataset.getUserInfo().getId() : null,
                "screenName", "Youtube Player",
                "countrycode", dataset.getCurrentCountry() == null ? getString(R.string.defaultCountryCode) : dataset.getCurrentCountry().getCountryInternalCode()));

        YouTubePlayer.OnInitializedListener listener = this;

        getYouTubePlayerProvider().initialize(getString(R.string.google_services_api_key), listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code retries, since only the request code is checked.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(getString(R.string.google_services_api_key), this);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Skipped when the player restored its own state, so a restored session keeps its video
        // instead of reloading.
        if (!wasRestored&&dataset.getCurrentCountry()!=null&& dataset.getCurrentCountry().getVideoByIsoCode() != null) {
            // loadVideo() will auto play video
            // Use cueVideo() method, if you don't want to play it automatically
            String videoCode="";
            HashMap<String, String> map = dataset.getCurrentCountry().getVideoByIsoCodeMap();
            // Current language first, then English: with "de" missing from the map but "en"
            // present, the English video is used; with neither, videoCode stays empty and nothing
            // plays.
            if(map.containsKey(dataset.getCurrentLanguage().getLanguageCode())) {
                videoCode = map.get(dataset.getCurrentLanguage().getLanguageCode());
            } else if(map.containsKey("en")) {
                videoCode = map.get("en");
            }
            if(videoCode.length()>0) {
                player.loadVideo(videoCode);
                player.setFullscreen(true);
            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("Error: %s", result.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The provider is the YouTubePlayerView from the layout, so setContentView must run before
     * initialize is called.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }
}

// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): no video service here, so the
// player it hands out keeps the fullscreen flag as plain state and shows the loaded video's id as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private boolean fullscreen;

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        post(() -> listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadVideo(String id) {
                TextView text = new TextView(getContext());
                text.setText(id);
                addView(text);
            }

            @Override
            public void setFullscreen(boolean value) {
                fullscreen = value;
            }
        }, false));
    }
}

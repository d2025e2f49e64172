// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the base activity of a player screen.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}

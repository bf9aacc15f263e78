/*
 * Contract for a media controller: bind a player, show or hide, optionally for a timeout, and
 * enable or disable its controls.
 */
package com.valsaro.android.hbvideoplayer.media;

public interface BaseMediaController {
    void setMediaPlayer(MediaPlayerControl mediaPlayer);

    void show();

    void hide();

    void show(int timeout);

    boolean isShowing();

    void setEnabled(boolean enabled);
}

/*
 * Handles a click on a play control for the wrapped listener's video view. It records which kind
 * of view was clicked, then takes one of two video-view paths depending on the reward template
 * mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class PlayClickHandler extends a_2 {
    final PlayClickListener listener;

    PlayClickHandler(PlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onNoDoubleClick(View view) {
        // Any TextView, including subclasses such as Button, sets click source 1; every other view
        // sets 2.
        if (view instanceof TextView) {
            PlayClickListener listener = this.listener;
            listener.videoView.rewardVideoView.setTriggerClickSource(1);
        } else {
            PlayClickListener listener2 = this.listener;
            listener2.videoView.rewardVideoView.setTriggerClickSource(2);
        }
        // A null template mode, or any mode other than 902, sends the "video_play_click" event;
        // only 902 takes the other path.
        if (this.listener.videoView.rewardVideoView.getRewardTemplateMode() == null || this.listener.videoView.rewardVideoView.getRewardTemplateMode().f() != 902) {
            PlayClickListener listener = this.listener;
            MBridgeVideoView.access$53000(listener.videoView, "video_play_click");
            return;
        }
        PlayClickListener listener = this.listener;
        MBridgeVideoView.access$53100(listener.videoView);
    }
}

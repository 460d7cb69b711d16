/*
 * Subclasses the platform VideoView without changing playback, because start and pause only
 * delegate to the superclass. It can hold an optional VideoListener and declares listener
 * contracts for play, pause and stop controls and for completion, error and prepared events.
 */
package com.ixtatec.assistant.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Description:自定VideoView
 */
public class MyVideoView extends VideoView {


    /**
     * Stays null until setVideoListener is called.
     */
    private VideoListener videoListener;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void start() {
        super.start();

    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Each call replaces any earlier listener, and passing null clears it.
     */
    public void setVideoListener(VideoListener dismissListener) {
        videoListener = dismissListener;
    }

    public interface ControlListener {

        public void onPlay();

        public void onPause();

        public void onStop();

    }

    public interface VideoListener {

        public void onCompletion();

        public void onError();

        public void onPrepared();

    }

}

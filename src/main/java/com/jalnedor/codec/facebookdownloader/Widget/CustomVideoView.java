/*
 * A VideoView that reports its own start and pause calls to one optional PlayPauseListener. Each
 * override runs the platform behaviour first and then calls onPlay or onPause if a listener has
 * been set.
 */
package com.jalnedor.codec.facebookdownloader.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView {

  private PlayPauseListener playPauseListener;

  public CustomVideoView(Context context) { super(context); }

  public CustomVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomVideoView(Context context, AttributeSet attrs, int arrtStyle) {
    super(context, attrs, arrtStyle);
  }

  /**
   * The listener is told only after super.pause() has run, so it sees the view already paused.
   * With no listener set, this behaves as a plain VideoView.
   */
  @Override public void pause() {
    super.pause();
    if (this.playPauseListener != null) {
      this.playPauseListener.onPause();
    }
  }

  public void setPlayPauseListener(PlayPauseListener playPauseListener) {
    this.playPauseListener = playPauseListener;
  }

  /**
   * This follows the same order as pause(): playback is started before onPlay is called.
   */
  @Override public void start() {
    super.start();
    if (this.playPauseListener != null) {
      this.playPauseListener.onPlay();
    }
  }

  public interface PlayPauseListener {
    void onPlay();

    void onPause();
  }
}

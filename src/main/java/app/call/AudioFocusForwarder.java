/*
 * Relays each system audio focus change to the main thread as a task carrying this listener's
 * generation, so the task can drop changes from a stale session.
 */
package app.call;

import android.media.AudioManager;

public final class AudioFocusForwarder implements AudioManager.OnAudioFocusChangeListener {
  public final AudioDeviceChannel manager;
  public final long generation;

  public AudioFocusForwarder(AudioDeviceChannel manager, long generation) {
    this.manager = manager;
    this.generation = generation;
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    manager.mainHandler.post(new AudioFocusTask(manager, generation, focusChange));
  }
}

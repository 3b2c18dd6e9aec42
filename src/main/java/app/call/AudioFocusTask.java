package app.call;

import android.media.AudioManager;

/** Applies an audio focus change on the main thread if the session is still the current one. */
public final class AudioFocusTask implements Runnable {
  public final AudioDeviceChannel manager;
  public final long generation;
  public final int focusState;

  public AudioFocusTask(AudioDeviceChannel manager, long generation, int focusState) {
    this.manager = manager;
    this.generation = generation;
    this.focusState = focusState;
  }

  @Override
  public void run() {
    // Changes for a session that has ended or been replaced since this task was created are
    // dropped.
    if (!manager.active || (manager.generation != generation)) return;
    // Transient gains and every loss count as not granted; only a full gain sets the flag.
    manager.focusGranted = (focusState == AudioManager.AUDIOFOCUS_GAIN);
    manager.notifyRouteChanged();
  }
}

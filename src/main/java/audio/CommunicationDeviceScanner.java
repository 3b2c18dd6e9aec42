package audio;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.List;

/** Communication-device scanner: the devices a call can use and the one in use. */
public final class CommunicationDeviceScanner {
  public final AudioManager audioManager;
  public List<AudioDeviceInfo> devices;
  public AudioDeviceInfo current;

  public CommunicationDeviceScanner(AudioManager audioManager) {
    this.audioManager = audioManager;
  }

  /** Reads the available communication devices and the current one again. */
  public void refresh() {
    devices = audioManager.getAvailableCommunicationDevices();
    current = audioManager.getCommunicationDevice();
  }
}

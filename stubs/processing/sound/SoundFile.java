// A stand-in for the Processing Sound library's SoundFile, which Maven Central does not serve:
// it plays to no device. It opens the file, reads its length, and tracks playing, volume and pan
// against the sketch's own clock, with only the members that the sketch calls.
package processing.sound;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import processing.core.PApplet;

public class SoundFile {

  PApplet parent;
  float lengthMillis;
  int playStart;
  boolean playing = false;
  boolean looping = false;

  /** The last values given to amp() and pan(). */
  public float volume = 1.0f;
  public float panning = 0.0f;

  public SoundFile(PApplet parent, String path) {
    this.parent = parent;
    try (InputStream in = parent.createInput(path)) {
      if (in == null) {
        throw new RuntimeException("SoundFile: cannot find " + path);
      }
      AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
      lengthMillis = audio.getFrameLength() * 1000f / audio.getFormat().getFrameRate();
    } catch (IOException | UnsupportedAudioFileException e) {
      throw new RuntimeException("SoundFile: cannot read " + path, e);
    }
  }

  public void play() {
    playStart = parent.millis();
    playing = true;
    looping = false;
  }

  /** The rate is not applied: nothing is rendered. */
  public void play(float rate, float amp) {
    amp(amp);
    play();
  }

  public void loop() {
    playing = true;
    looping = true;
  }

  public void stop() {
    playing = false;
    looping = false;
  }

  public boolean isPlaying() {
    return playing && (looping || parent.millis() - playStart < lengthMillis);
  }

  public void amp(float amp) {
    volume = amp;
  }

  public void pan(float pan) {
    panning = pan;
  }
}

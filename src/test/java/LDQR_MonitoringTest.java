/*
 * Drives a live LDQR_Monitoring sketch through real frames and checks its page state, sound
 * levels, panning and playback after pointer moves and key presses. Each test builds and launches
 * a new sketch in start() and disposes of it in stop(), so no sketch state carries from one test
 * to the next. The input helpers post an event and then block until further frames have been
 * drawn, so the assertions that follow see state that draw() has updated. waitFor is the shared
 * polling loop: it rechecks a condition every 5 ms and fails the test once its deadline passes.
 * Sound checks read the volume and panning fields and isPlaying() of the SoundFile objects that
 * the pages hold.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import processing.core.PApplet;
import processing.core.PVector;
import processing.event.KeyEvent;
import processing.event.MouseEvent;
import processing.sound.SoundFile;

/**
 * Each test runs a fresh sketch in its own window (the tests need a display: .ci/run gives them
 * Xvfb) and drives it with the pointer and key events a user's input would post. The clock is
 * real, so waits carry a wide margin. exit() is never called: it would end the test JVM.
 */
class LDQR_MonitoringTest {

  LDQR_Monitoring sketch;

  @BeforeEach
  void start() {
    sketch = new LDQR_Monitoring();
    PApplet.runSketch(new String[] {"LDQR_Monitoring"}, sketch);
    // More than two frames means setup has returned and draw has run, so the pages exist before
    // any test reads them; the 30 s margin leaves room for opening the window.
    waitFor("the first frames", 30000, () -> sketch.frameCount > 2);
  }

  @AfterEach
  void stop() {
    sketch.dispose();
  }

  void frames(int n) {
    // The target is fixed from the current count, so n counts frames from this call: at frameCount
    // 40 with n = 3, the wait ends at 43.
    int target = sketch.frameCount + n;
    waitFor(n + " frames", 10000, () -> sketch.frameCount >= target);
  }

  static void waitFor(String what, long millis, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      // The deadline is tested only while the condition is false, so a condition that turns true
      // late still passes; a failed assertTrue throws and ends the loop.
      assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
      pause(5);
    }
  }

  static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Rethrowing unchecked lets callers, including the lambdas and loops in the tests, call
      // pause without a throws clause.
      throw new RuntimeException(e);
    }
  }

  /** Moves the pointer to (x, y) in sketch coordinates and waits for a frame drawn after it. */
  void move(int x, int y) {
    // The arguments are the native event (none), the timestamp, the MOVE action, no modifiers, the
    // position, no button and a click count of zero; postEvent queues the event for the sketch,
    // and frames(3) lets it be handled.
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.MOVE, 0, x, y, 0, 0));
    frames(3);
  }

  void press(char key) {
    // The key's char is set and its keyCode is left at 0.
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, 0));
    frames(3);
  }

  /** Moves back and forth between two points for the given time, a frame or more per move. */
  void wiggle(int x1, int y1, int x2, int y2, long millis) {
    long end = System.currentTimeMillis() + millis;
    // The deadline is checked only between pairs of moves, so a wiggle can overrun by one pair,
    // about six frames.
    while (System.currentTimeMillis() < end) {
      move(x1, y1);
      move(x2, y2);
    }
  }

  void waitForVolume(SoundFile sound, float volume, long millis) {
    // A level counts as reached within 0.02 of the target.
    waitFor("volume " + volume, millis, () -> Math.abs(sound.volume - volume) < 0.02f);
  }

  static long playing(SoundFile... sounds) {
    // Counts how many of the given sounds report playing, so 0 means silence and 1 means exactly
    // one.
    return Arrays.stream(sounds).filter(SoundFile::isPlaying).count();
  }

  @Test
  void startShowsPageFiveWithAllPagesBuiltAndTheirLoopsRunningQuiet() {
    // The state holds the page number times ten, so 50 is page 5.
    assertEquals(50, sketch.state);
    assertNotNull(sketch.page3);
    assertNotNull(sketch.page4);
    assertNotNull(sketch.page6);
    for (SoundFile loop : List.of(sketch.page1.loop1, sketch.page1.loop2, sketch.page2.Ocean1,
        sketch.page2.Birds, sketch.page5.Boucle1, sketch.page5.Chien)) {
      // Every loop is already running at volume 0, and a page fades its loops in rather than
      // starting them.
      assertTrue(loop.isPlaying());
      assertEquals(0.0f, loop.volume);
    }
  }

  @Test
  void keysOneToSixSwitchPagesAndOtherKeysLeaveTheState() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // System.out is swapped for an autoflushing buffer so the printed page names can be read back;
    // the finally block puts it back even when an assertion fails.
    System.setOut(new PrintStream(printed, true));
    try {
      for (int n = 1; n <= 6; n++) {
        // '0' + n gives the digit key, so n = 3 presses '3' and expects state 30.
        press((char) ('0' + n));
        assertEquals(n * 10, sketch.state);
        assertTrue(printed.toString().contains("Page " + n));
      }
      press('7');
      press('a');
      // After '6' the state is 60, and neither '7' nor 'a' changes it.
      assertEquals(60, sketch.state);
    } finally {
      System.setOut(out);
    }
  }

  @Test
  void pageOneFadesItsLoopsWithMovementAndPlaysOneSunSoundPerEntry() {
    LDQR_Monitoring.Page1 page = sketch.page1;
    press('1');
    // Two neighbouring ring squares, right of the centre: each move changes the score.
    wiggle(666, 400, 666, 300, 1500);
    assertTrue(page.loop1.volume > 0.9f, "faded in: " + page.loop1.volume);
    // Both loops of page 1 carry the same volume as they fade.
    assertEquals(page.loop1.volume, page.loop2.volume);
    // 1500 ms without a move, then a 2000 ms fade out.
    move(20, 20);
    // 8000 ms covers the 1500 ms idle wait and the 2000 ms fade with a wide margin.
    waitForVolume(page.loop1, 0.0f, 8000);
    waitForVolume(page.loop2, 0.0f, 1000);

    move(400, 400);
    // Entering the centre plays exactly one of the two sounds.
    assertEquals(1, playing(page.sun) + playing(page.birds));
    move(20, 20);
    move(400, 400);
    assertEquals(1, playing(page.sun) + playing(page.birds), "nothing more while one plays");
    // Only the first entry advanced indexSun, since the second entry came while a sound still
    // played.
    assertEquals(1, page.indexSun);
  }

  @Test
  void pageTwoWindowFadesItsFourLoopsInThenOut() {
    LDQR_Monitoring.Page2 page = sketch.page2;
    press('2');
    move(355, 335);
    // fadeIn clears when the opening fade ends; the levels are then checked within 0.1 of each
    // loop's own target.
    waitFor("the opening fade", 6000, () -> !page.fadeIn);
    assertEquals(0.5f, page.Ocean1.volume, 0.1f);
    assertEquals(0.82f, page.Ocean2.volume, 0.1f);
    assertEquals(0.92f, page.Kids.volume, 0.1f);
    assertEquals(0.5f, page.Birds.volume, 0.1f);
    move(400, 600);
    for (SoundFile loop : List.of(page.Ocean1, page.Ocean2, page.Kids, page.Birds)) {
      waitForVolume(loop, 0.0f, 6000);
    }
  }

  @Test
  void pageThreeJumpsPlayShortThenLongSoundsThenTheSong() {
    LDQR_Monitoring.Page3 page = sketch.page3;
    press('3');
    for (int jump = 1; jump <= 10; jump++) {
      move(320, 400);
      move(400, 700);
    }
    // Ten jumps on the left side start only short sounds, each panned fully left.
    assertTrue(playing(page.sonsCourt) > 0);
    assertEquals(0, playing(page.sonsLongs));
    Arrays.stream(page.sonsCourt).filter(SoundFile::isPlaying)
        .forEach(s -> assertEquals(-1.0f, s.panning));
    for (int jump = 11; jump <= 19; jump++) {
      move(480, 400);
      move(400, 700);
    }
    // Jumps 11 to 19 on the right start long sounds panned fully right, and the song waits for the
    // twentieth jump.
    assertTrue(playing(page.sonsLongs) > 0);
    Arrays.stream(page.sonsLongs).filter(SoundFile::isPlaying)
        .forEach(s -> assertEquals(1.0f, s.panning));
    assertFalse(page.song.isPlaying());

    move(480, 400);
    assertTrue(page.song.isPlaying());
    waitFor("the song at full", 6000, () -> page.song.volume > 0.99f);
    // The song climbs to full and then settles at half, and the pause shows that it holds there.
    waitFor("the song at half", 9000, () -> Math.abs(page.song.volume - 0.5f) < 0.02f);
    pause(1000);
    assertEquals(0.5f, page.song.volume, 0.02f);
    // Opening page 4 fades page 3's song out at once.
    press('4');
    waitFor("the song fading", 1500, () -> page.song.volume < 0.4f);
    waitFor("the song faded out", 9000, () -> page.song.volume < 0.01f);
    // A page that does not pair with page 3 fades the song out as well.
    press('3');
    move(400, 700);
    move(480, 400);
    // One more jump after returning to page 3 brings the song back up.
    waitFor("the song back", 6000, () -> page.song.volume > 0.5f);
    press('5');
    waitFor("the song faded out under page 5", 9000, () -> page.song.volume < 0.01f);
  }

  @Test
  void pageFourEntriesPlaySplotchesAndEveryNinthAFrog() {
    LDQR_Monitoring.Page4 page = sketch.page4;
    press('4');
    move(325, 525);
    // The first entry plays one splotch and no frog.
    assertEquals(1, playing(page.splotchs));
    assertEquals(0, playing(page.frog));
    for (int entry = 2; entry <= 8; entry++) {
      move(10, 10);
      move(387, 337);
    }
    assertEquals(0, playing(page.frog));
    move(10, 10);
    move(437, 217);
    // The ninth entry, in a different square, is the first to play the frog.
    assertEquals(1, playing(page.frog));
  }

  @Test
  void pageFiveHeldSquaresFadePhaseAThenPhaseB() {
    LDQR_Monitoring.Page5 page = sketch.page5;
    // Page 5 settles its ocean at 0.125 on its own before any square is held.
    waitForVolume(page.Ocean1, 0.125f, 6000);
    // Square 1: Boucle1, then after 5000 ms Boucle2.
    move(400, 600);
    waitForVolume(page.Boucle1, 1.0f, 4000);
    waitForVolume(page.Boucle2, 1.0f, 10000);
    waitForVolume(page.Boucle1, 0.0f, 4000);
    // Square 3: Boucle5 with the gulls, then after 5500 ms the dog, gulls to 60.
    move(400, 230);
    waitForVolume(page.Boucle2, 0.0f, 4000);
    waitForVolume(page.Boucle5, 1.0f, 6000);
    waitForVolume(page.Mouettes, 1.0f, 1000);
    waitFor("the dog", 10000, () -> page.Chien.volume > 0.0f);
    waitForVolume(page.Mouettes, 0.68f, 4000);
    waitForVolume(page.Boucle5, 0.0f, 4000);
    move(10, 10);
    waitForVolume(page.Chien, 0.0f, 9000);
    waitForVolume(page.Mouettes, 0.0f, 4000);
    // Leaving the squares fades the dog and the gulls while the ocean stays at its resting level.
    assertEquals(0.125f, page.Ocean1.volume, 0.02f);
  }

  @Test
  void pageSixMovementRunsTheBoatAndItsEvents() {
    LDQR_Monitoring.Page6 page = sketch.page6;
    press('6');
    move(150, 100);
    assertTrue(page.start.isPlaying());
    move(250, 100);
    // The second move, made while the start sound plays, does not launch the loop.
    assertFalse(page.loop.isPlaying(), "not while the start sound plays");
    // Two neighbouring cells of the grid.
    wiggle(150, 100, 250, 100, 1500);
    assertFalse(page.start.isPlaying());
    assertTrue(page.loop.isPlaying(), "the loop follows the start sound");
    // The first event comes 3000 ms after launch at the earliest.
    long end = System.currentTimeMillis() + 6000;
    // Movement continues until the first event plays, with a 6 s deadline.
    while (!page.events[0].isPlaying()) {
      assertTrue(System.currentTimeMillis() < end, "the first event");
      move(150, 100);
      move(250, 100);
    }
    assertEquals(1, page.indexEvent);
    // Without moves the boat stops by itself and plays its stop sound.
    waitFor("the boat stopped", 5000, () -> !page.loop.isPlaying());
    assertTrue(page.stop.isPlaying());
    // Leaving page 6 while the boat moves stops it as the pointer stopping would.
    wiggle(150, 100, 250, 100, 2000);
    assertTrue(page.loop.isPlaying());
    press('5');
    // Pressing '5' stops the loop and plays the stop sound at once.
    assertFalse(page.loop.isPlaying());
    assertTrue(page.stop.isPlaying());
  }

  /** map2 on 0..100 onto 0..1, taken through the ranges 100..200 and 1..2. */
  float eased(float value, int type, int when) {
    // The offset ranges check that map2 honours non-zero bounds; subtracting 1 returns the result
    // to 0..1, so a value of 25 becomes map2(125, 100, 200, 1, 2, ...) - 1.
    return sketch.map2(100 + value, 100, 200, 1, 2, type, when) - 1;
  }

  @Test
  void easingMapsFollowTheirCurvesAndGiveZeroForUnknownKinds() {
    LDQR_Monitoring s = sketch;
    // Every integer from QUADRATIC to SQRT is taken as a curve type.
    for (int type = s.QUADRATIC; type <= s.SQRT; type++) {
      String curve = "type " + type;
      assertEquals(0.0f, eased(0, type, s.EASE_IN), 0.002f, curve);
      assertEquals(1.0f, eased(100, type, s.EASE_OUT), 0.002f, curve);
      // Ease out mirrors ease in; ease in-out is ease in, then ease out, each on half the range.
      assertEquals(1.0f, eased(30, type, s.EASE_IN) + eased(70, type, s.EASE_OUT), 0.001f, curve);
      assertEquals(eased(50, type, s.EASE_IN) / 2, eased(25, type, s.EASE_IN_OUT), 0.001f, curve);
      assertEquals(0.5f + eased(50, type, s.EASE_OUT) / 2, eased(75, type, s.EASE_IN_OUT), 0.001f,
          curve);
      // A when value of 3 matches no easing and gives 0.
      assertEquals(0.0f, s.map2(50, 0, 100, 0, 1, type, 3), curve);
    }
    // LINEAR gives 0.2 even with an unknown when of 7, so the linear curve does not depend on
    // when.
    assertEquals(0.2f, eased(20, s.LINEAR, 7), 0.001f);
    // An unknown type of 9 gives 0.
    assertEquals(0.0f, s.map2(20, 0, 100, 0, 1, 9, s.EASE_IN));
    // map3 is the power curve: exponent 2 gives QUADRATIC, 0.5 gives SQRT.
    for (int when = s.EASE_IN; when <= s.EASE_IN_OUT; when++) {
      for (float v : new float[] {40, 80}) {
        // map3 with exponent 2 must match QUADRATIC for every easing, and with 0.5 it must match
        // SQRT.
        assertEquals(eased(v, s.QUADRATIC, when) + 1, s.map3(100 + v, 100, 200, 1, 2, 2, when),
            0.0001f);
        assertEquals(eased(v, s.SQRT, when) + 1, s.map3(100 + v, 100, 200, 1, 2, 0.5f, when),
            0.0001f);
      }
    }
    assertEquals(0.0f, s.map3(40, 0, 100, 0, 1, 2, 3));
  }

  @Test
  void aPageIsHeldQuietWhileAnotherShows() {
    waitFor("the ocean", 6000, () -> sketch.page5.Ocean1.volume > 0.1f);
    press('1');
    // Once page 1 shows, page 5's ocean is held at 0.
    assertEquals(0.0f, sketch.page5.Ocean1.volume);

    wiggle(666, 400, 666, 300, 800);
    assertTrue(sketch.page1.loop1.volume > 0.0f);
    press('2');
    assertEquals(0.0f, sketch.page1.loop1.volume);
    assertEquals(0.0f, sketch.page1.loop2.volume);

    move(355, 335);
    waitFor("page 2 open", 4000, () -> sketch.page2.Kids.volume > 0.1f);
    List<SoundFile> page2 = List.of(sketch.page2.Ocean1, sketch.page2.Ocean2, sketch.page2.Kids,
        sketch.page2.Birds);
    press('3');
    page2.forEach(loop -> assertEquals(0.0f, loop.volume));

    // Coming back restores the levels, and a page that does not pair with the one shown is quiet.
    press('2');
    assertTrue(sketch.page2.Kids.volume > 0.0f);
    press('1');
    page2.forEach(loop -> assertEquals(0.0f, loop.volume));
    assertTrue(sketch.page1.loop1.volume > 0.0f);
    press('5');
    assertEquals(0.0f, sketch.page1.loop1.volume);
    assertTrue(sketch.page5.Ocean1.volume > 0.1f);
    press('6');
    assertEquals(0.0f, sketch.page5.Ocean1.volume);
  }

  @Test
  void volumeRampsReachTheirTargetWithinTheirWindow() {
    LDQR_Monitoring.Page1 page1 = sketch.page1;
    // Pages 2, 3 and 5 take the ramp as PVectors (x the current volume, y the target; timer x the
    // last update, y the end); page 1 keeps these in fields, so the adapter copies them in,
    // updates only while the end lies ahead, and copies the results back.
    List<BiConsumer<PVector, PVector>> ramps = List.of(sketch.page2::updateVolLoop,
        sketch.page3::updateVolLoop, sketch.page5::updateVolLoop, (volume, timer) -> {
          page1.volLoop1 = volume.x;
          page1.objLoop1 = volume.y;
          page1.lastUpdate = timer.x;
          page1.nextTimer = timer.y;
          if (page1.nextTimer > sketch.millis()) {
            page1.updateVolLoop();
          }
          volume.x = page1.volLoop1;
          timer.x = page1.lastUpdate;
        });
    for (BiConsumer<PVector, PVector> ramp : ramps) {
      for (float target : new float[] {100, 0}) {
        // A target of 100 starts from 0, and a target of 0 starts from 100.
        PVector volume = new PVector(100 - target, target);
        PVector timer = new PVector(sketch.millis(), sketch.millis() + 500);
        // Waiting 100 ms into a 500 ms window makes the first call land part way, between 5 and
        // 95.
        pause(100);
        ramp.accept(volume, timer);
        assertTrue(volume.x > 5 && volume.x < 95, "part way: " + volume.x);
        // Calls continue until 20 ms past the window's end, after which the volume must sit within
        // 1 of the target.
        while (sketch.millis() < timer.y + 20) {
          ramp.accept(volume, timer);
          pause(5);
        }
        assertEquals(target, volume.x, 1.0f);
      }
    }
  }

  @Test
  void aSquareCountsItsEdgesAsOutside() {
    // Page 5's square 3 spans x 370..430 and y 200..260.
    LDQR_Monitoring.Square square = sketch.page5.squares[2];
    // Each point lies on one edge of the square, and each must count as outside.
    int[][] outside = {{370, 230}, {430, 230}, {400, 200}, {400, 260}};
    for (int[] point : outside) {
      move(point[0], point[1]);
      assertEquals(0, square.checkMouseOver(), point[0] + "," + point[1]);
      assertFalse(square.mouseOver);
    }
    move(371, 259);
    // Just inside the corner, checkMouseOver returns the square's number, 3, and sets mouseOver.
    assertEquals(3, square.checkMouseOver());
    assertTrue(square.mouseOver);
  }
}

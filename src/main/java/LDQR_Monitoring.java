/*
 * Plays interactive soundscapes for six pages, where the pointer's position over grey squares
 * starts one-shot sounds and fades looping sounds up and down. Number keys 1 to 6 set state, and
 * each frame draw() hands control to one or two page objects, then silences the pages that state
 * does not show. Every page builds its squares and loads its sound files once in setup(); looped
 * files start at amplitude zero and from then on only their amplitude changes. Loop levels are
 * kept on a 0–100 scale, ramped linearly toward a target by a deadline, and passed through map2's
 * quadratic ease-in-out to get a 0–1 amplitude. A Square reports hover by returning its id, or 0
 * when the pointer is outside it.
 */
import processing.core.PApplet;
import processing.core.PVector;
import processing.data.IntList;
import processing.sound.SoundFile;

public class LDQR_Monitoring extends PApplet {

/**
 * Curve identifiers for map2's type argument; map2 switches on these values, so each must stay
 * distinct.
 */
final int LINEAR = 0;
final int QUADRATIC = 1;
final int CUBIC = 2;
final int QUARTIC = 3;
final int QUINTIC = 4;
final int SINUSOIDAL = 5;
final int EXPONENTIAL = 6;
final int CIRCULAR = 7;
final int SQRT = 8;

/**
 * Direction identifiers for the when argument of map2 and map3.
 */
final int EASE_IN = 0;
final int EASE_OUT= 1;
final int EASE_IN_OUT = 2;

/**
 * Current page selection; keyPressed only ever sets multiples of ten from 10 to 60. Starting at 50
 * means page 5 plays before any key is pressed.
 */
int state = 50;

/**
 * One object per page, created once in setup and kept for the whole run, so their loops, counters
 * and shuffled orders survive page switches.
 */
Page1 page1;
Page2 page2;
Page3 page3;
Page4 page4;
Page5 page5;
Page6 page6;

/**
 * Pages are built here, after settings() has fixed the window size, because their square layouts
 * are computed from width and height.
 */
public void setup() {
  background(255, 248, 196);
  page1 = new Page1(this);
  page2 = new Page2(this);
  page3 = new Page3(this);
  page4 = new Page4(this);
  page5 = new Page5(this);
  page6 = new Page6(this);
}

public void draw() {
  background(255, 248, 196);
  
  // In each two-page state the earlier page gets quit = true: its squares are not drawn and its
  // loops are held at zero amplitude. After the switch, so do the pages that the state does not
  // show, and page 6's boat stops as when the pointer stops. Pages 4 and 6 take no quit flag. Any
  // state outside 10..60 draws only the background.
  switch( state ) {
    case 10 : // page 1
      page1.draw(false);
      break;
    case 20: // page 1 and 2 open
      page1.draw(true);
      page2.draw(false);
      break;
    case 30: // page 2 and 3 open
      page2.draw(true);
      page3.draw(false);
      break;
    case 40: // page 3 and 4 open
      page3.draw(true);
      page4.draw();
      break;
    case 50: // page 5 only
      page5.draw(false);
      break;
    case 60: // page 5 and 6 only
      page5.draw(true);
      page6.draw();
      break;
  }
  if (state != 10 && state != 20) page1.draw(true);
  if (state != 20 && state != 30) page2.draw(true);
  if (state != 30 && state != 40) page3.draw(true);
  if (state != 50 && state != 60) page5.draw(true);
  // With moving forced to false, playBoat stops page 6's boat loop and plays its stop sound once,
  // then clears lastStateMoving, so later frames in other states do nothing.
  if (state != 60) {
    page6.moving = false;
    page6.playBoat();
  }
}

public void keyPressed() {
  // key is a char; subtracting 48, the code of '0', maps keys '1' to '6' onto 1 to 6. Any other
  // key matches no case and leaves state unchanged.
  switch( key-48 ) {
  case 1 :
    println("Page 1");
    state = 10;
    break;
  case 2 :
    println("Page 2");
    state = 20;
    break;
  case 3 :
    println("Page 3");
    state = 30;
    break;
  case 4 :
    println("Page 4");
    state = 40;
    break;
  case 5 :
    println("Page 5");
    state = 50;
    break;
  case 6 :
    println("Page 6");
    state = 60;
    break;
  }
}

/**
 * Maps value from start1..stop1 onto start2..stop2 along the chosen curve, with b the output
 * start, c the output span, t the elapsed input and d the input span. start1 must differ from
 * stop1 because t is divided by d. A type or when that no case handles falls through to return 0
 * instead of a mapped value.
 */
public float map2(float value, float start1, float stop1, float start2, float stop2, int type, int when) {
  float b = start2;
  float c = stop2 - start2;
  float t = value - start1; // currenttime
  float d = stop1-start1; // totaltime
  // Fixed exponent of the SQRT curve: with EASE_IN, an input halfway through the range gives b
  // plus c times √0.5, about 0.707c.
  float p = 0.5f;
  switch (type) {
  case LINEAR:
    return c*t/d + b;
  case QUADRATIC:
    if (when == EASE_IN) { //  'When' determines if formula is for ease in, out, or in and out
      t /= d;
      return c*t*t + b;
    } else if (when == EASE_OUT) {
      t /= d;
      return -c * t*(t-2) + b;
    } else if (when == EASE_IN_OUT) {
      // For the volume call map2(v, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT): v = 25 gives t = 25 /
      // 50 = 0.5, below 1, so 0.5 × 0.25 = 0.125; v = 75 gives t = 1.5, decremented to 0.5, so
      // −0.5 × (0.5 × −1.5 − 1) = 0.875. Both halves meet at 0.5 when v = 50.
      t /= d/2;
      if (t < 1) return c/2*t*t + b;
      t--;
      return -c/2 * (t*(t-2) - 1) + b;
    }
    break;
  case CUBIC:
    if (when == EASE_IN) {
      t /= d;
      return c*t*t*t + b;
    } else if (when == EASE_OUT) {
      t /= d;
      t--;
      return c*(t*t*t + 1) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      if (t < 1) return c/2*t*t*t + b;
      t -= 2;
      return c/2*(t*t*t + 2) + b;
    }
    break;
  case QUARTIC:
    if (when == EASE_IN) {
      t /= d;
      return c*t*t*t*t + b;
    } else if (when == EASE_OUT) {
      t /= d;
      t--;
      return -c * (t*t*t*t - 1) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      if (t < 1) return c/2*t*t*t*t + b;
      t -= 2;
      return -c/2 * (t*t*t*t - 2) + b;
    }
    break;
  case QUINTIC:
    if (when == EASE_IN) {
      t /= d;
      return c*t*t*t*t*t + b;
    } else if (when == EASE_OUT) {
      t /= d;
      t--;
      return c*(t*t*t*t*t + 1) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      if (t < 1) return c/2*t*t*t*t*t + b;
      t -= 2;
      return c/2*(t*t*t*t*t + 2) + b;
    }
    break;
  case SINUSOIDAL:
    if (when == EASE_IN) {
      return -c * cos(t/d * (PI/2)) + c + b;
    } else if (when == EASE_OUT) {
      return c * sin(t/d * (PI/2)) + b;
    } else if (when == EASE_IN_OUT) {
      return -c/2 * (cos(PI*t/d) - 1) + b;
    }
    break;
  case EXPONENTIAL:
    if (when == EASE_IN) {
      // At t = 0 this gives b + c × 2^−10, about b + 0.001c, so the exponential ease-in starts
      // just above start2 rather than exactly on it.
      return c * pow(2, 10 * (t/d - 1)) + b;
    } else if (when == EASE_OUT) {
      return c * (-pow(2, -10 * t/d) + 1) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      if (t < 1) return c/2 * pow(2, 10 * (t - 1)) + b;
      t--;
      return c/2 * (-pow(2, -10 * t) + 2) + b;
    }
    break;
  // The circular formulas take sqrt(1 − t²), so value must stay within start1..stop1; outside it
  // the argument turns negative and the result is NaN.
  case CIRCULAR:
    if (when == EASE_IN) {
      t /= d;
      return -c * (sqrt(1 - t*t) - 1) + b;
    } else if (when == EASE_OUT) {
      t /= d;
      t--;
      return c * sqrt(1 - t*t) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      if (t < 1) return -c/2 * (sqrt(1 - t*t) - 1) + b;
      t -= 2;
      return c/2 * (sqrt(1 - t*t) + 1) + b;
    }
    break;
  case SQRT:
    if (when == EASE_IN) {
      t /= d;
      return c * pow(t, p) + b;
    } else if (when == EASE_OUT) {
      t /= d;
      return c * (1 - pow(1 - t, p)) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      if (t < 1) return c/2 * pow(t, p) + b;
      return c/2 * (2 - pow(2 - t, p)) + b;
    }
    break;
  }
  return 0;
}

/**
 * Power-curve mapping like map2's SQRT case, except that the exponent v is passed in: EASE_IN
 * gives c × (t/d)^v + b, EASE_OUT mirrors it from the top, and EASE_IN_OUT splits the span at its
 * midpoint. For example v = 2, value 50 on 0..100 mapped onto 0..1 with EASE_IN gives 0.25. Any
 * other when leaves out at 0.0.
 */
public float map3(float value, float start1, float stop1, float start2, float stop2, float v, int when) {
  float b = start2;
  float c = stop2 - start2;
  float t = value - start1; // currenttime
  float d = stop1-start1; // totaltime
  float out = 0.0f;
    if (when == EASE_IN) {
      t /= d;
      out = c * pow(t, v) + b;
    } else if (when == EASE_OUT) {
      t /= d;
      out = c * (1 - pow(1 - t, v)) + b;
    } else if (when == EASE_IN_OUT) {
      t /= d/2;
      // The first half returns at once and the second half goes through out; both yield the mapped
      // value.
      if (t < 1) return c/2 * pow(t, v) + b;
      out = c/2 * (2 - pow(2 - t, v)) + b;
    }
  return out;
}
/**
 * Page 1: hovering over a ring of squares counts as movement and fades two loops up together,
 * stopping fades them down, and entering the centre square plays a one-shot.
 */
class Page1 {

  /**
   * Ring squares sit at indices 0–14 with ids 1–15, the centre square at index 15 with id 16; draw
   * depends on this split to keep the centre out of the movement sum.
   */
  Square[] squares;

  SoundFile loop1;
  SoundFile loop2;
  SoundFile[] sun;
  SoundFile[] birds;

  int numsounds_sun = 3;
  int numsounds_birds = 10;
  /**
   * Shuffled permutation of bird indices walked by indexBirds, so every bird plays once before any
   * repeats within a round.
   */
  IntList birds_Order;

  int indexSun = 0;
  int indexBirds = 0;

  /**
   * volLoop1 is the current 0–100 level shared by both loops, and objLoop1 is the level it ramps
   * toward.
   */
  float volLoop1;
  float volLoop2;

  float objLoop1;
  float objLoop2;

  float mappedVol1 = 0.0f;
  /**
   * nextTimer is the millis() deadline of the current ramp and lastUpdate the time of its last
   * step; updateVolLoop uses both to spread the remaining distance over the remaining time.
   */
  float nextTimer = 0.0f;

  float lastUpdate = 0.0f;

  /**
   * Sum of hovered ring ids in this frame; a difference from the previous frame's sum is what
   * counts as movement.
   */
  int scoreTouched;
  int lastScoreTouched;
  int lastMove = 0;
  /**
   * Milliseconds without a change before movement counts as stopped; the two fade timers give the
   * length of the up and down ramps.
   */
  int delta = 1500;

  int fadein_timer = 1000;
  int fadeout_timer = 2000;


  boolean fadeIn = false;
  boolean moving = false;
  boolean sunPressed = false;
  boolean sunIsPlaying = false;
  boolean quit = false;

  Page1(PApplet p)
  {

    volLoop1 = 0.0f;
    volLoop2 = 0.0f;
    objLoop1 = 0.0f;
    objLoop2 = 0.0f;

    //** initialise squares**//
    squares = new Square[16];
    // Squares are spaced by TWO_PI/15 around a circle of radius width/3 centred on the window,
    // then shifted by half their width so their centres lie on it. In an 800 × 800 window r is 266
    // (integer division), so square 1 is centred at (666, 400) with its corner at (606, 340).
    float r = width/3;
    int numDots = 15;
    float theta = TWO_PI/numDots;

    int widthDots = 120;
    for (int i = 0; i < numDots; i ++) {
      float myTheta = i*theta;
      float x = r*cos(myTheta)+width/2;
      float y = r*sin(myTheta)+height/2;
      squares[i] = new Square (x -widthDots/2, y - widthDots/2, widthDots, i+1);
    }
    squares[15] = new Square(width/2-40, height/2 - 40, 80, 16);

    //*** initialise sound files**//
    loop1 = new SoundFile(p, "P1/Planche01_Boucle Riviere.wav");
    loop2 = new SoundFile(p, "P1/PLANCHE01_Boucle Gigales.wav");

    sun = new SoundFile[numsounds_sun];
    sun[0] = new SoundFile(p, "P1/SOLEIL/SOLEIL1(4824).wav");
    sun[1] = new SoundFile(p, "P1/SOLEIL/SOLEIL2(4824).wav");
    sun[2] = new SoundFile(p, "P1/SOLEIL/SOLEIL3(4824).wav");

    birds = new SoundFile[numsounds_birds];
    birds[0] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Merle01.wav");
    birds[1] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Merle02.wav");
    birds[2] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Merle03.wav");
    birds[3] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Merle04.wav");
    birds[4] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Mouette01.wav");
    birds[5] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Mouette02.wav");
    birds[6] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Mouette03.wav");
    birds[7] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Rossignol02.wav");
    birds[8] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Rossignol03.wav");
    birds[9] = new SoundFile(p, "P1/SOLEIL/PLANCHE01_Rossignol04.wav");

    birds_Order = new IntList();
    for (int i =0; i < numsounds_birds; i++) {
      birds_Order.append(i);
    }
    birds_Order.shuffle();

    // Both loops start here at amplitude 0 and then run for the rest of the program; draw only
    // changes their amplitude.
    startSoundFiles();
  }


  public void draw(boolean _quit) {

    quit = _quit;

    if (!quit) {

      scoreTouched = 0;

      // The loop stops before the last index so the centre square's id 16 never enters
      // scoreTouched; pressing it plays a one-shot without counting as movement.
      for (int i = 0; i < squares.length-1; i++) {
        squares[i].draw();

        if (squares[i].checkMouseOver() == 0) {
        } else {
          scoreTouched+= squares[i].checkMouseOver();
        }
      }

      squares[15].draw();

      // Any sun or bird one-shot still sounding sets sunIsPlaying, which makes playSunSound ignore
      // the next press.
      sunIsPlaying = false;
      for (int i = 0; i< numsounds_sun; i ++) {
        if (sun[i].isPlaying()) {
          sunIsPlaying = true;
        }
      }
      for (int j = 0; j < numsounds_birds; j ++) {
        if (birds[j].isPlaying()) {
          sunIsPlaying = true;
        }
      }
      // sunPressed turns this into an entry edge: one sound per entry into the centre square,
      // re-armed only once the pointer leaves it.
      if (squares[15].checkMouseOver() == 16 && !sunPressed) {

        sunPressed = true;
        playSunSound();
        println("Sun pressed");
      } else if (squares[15].checkMouseOver() == 0 && sunPressed) {
        sunPressed = false;
      }


      // Only a change to a nonzero sum counts as movement; moving off every square gives 0 and
      // does not. A new 1000 ms ramp window opens only after the previous one has run out, so
      // continuous movement does not keep pushing the deadline back.
      if (lastScoreTouched != scoreTouched && scoreTouched > 0) { // MOVED
        fadeIn = true;
        lastMove = millis();
        moving = true;

        if (millis() > nextTimer) {
          lastUpdate = millis();
          nextTimer = millis() + fadein_timer;
        }
      }

      // After 1500 ms with no change the target drops to 0; if a ramp window is still open, the
      // fade-out reuses its deadline instead of opening a 2000 ms one.
      if (millis()-lastMove > delta && moving) { // STOPPED
        fadeIn = false;
        moving = false;
        if (millis() > nextTimer) {
          nextTimer = millis() + fadeout_timer;    
          lastUpdate = millis();
        }
      }

      lastScoreTouched = scoreTouched;


      if (fadeIn) {
        objLoop1=100.0f;
      } else {
        objLoop1 = 0.0f;
      }

      // The level moves only while a ramp window is open; once nextTimer has passed, volLoop1
      // stays where the ramp ended even if short of objLoop1.
      if (nextTimer > millis()) {
        updateVolLoop();
      }

      // Both loops take the same eased amplitude, for example a level of 25 gives 0.125.
      mappedVol1 = map2(volLoop1, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT);
      loop1.amp(mappedVol1);
      loop2.amp(mappedVol1);
    }


    // Only the amplitude is zeroed; volLoop1 is kept, so the next frame drawn without quit
    // restores the stored level.
    if (quit) {
      loop1.amp(0.0f);
      loop2.amp(0.0f);
    }
  }


  /**
   * Steps volLoop1 toward objLoop1 at the rate that would land on it exactly at nextTimer.
   * Example: level 20, target 100, 400 ms left, last step 16 ms ago: diff 80, rate 0.2 per ms,
   * step 3.2, new level 23.2. Differences of 0.1 or less are left alone, and the result is clamped
   * to 0–100. lastUpdate is refreshed on every call so the next step measures only the time since
   * this one.
   */
  public void updateVolLoop() {
    float diff = abs(volLoop1 - objLoop1);
    float timeToReachObj = nextTimer-millis();
    float incrementByMs = diff/timeToReachObj;
    float deltaUpdate = millis()-lastUpdate;
    float update = incrementByMs * deltaUpdate;

    if (diff > 0.1) {
      if (objLoop1>volLoop1) {
        volLoop1 += update;
        if (volLoop1>100) {
          volLoop1=100;
        }
      } else if ( objLoop1<volLoop1 ) {
        volLoop1 -= update;
        if (volLoop1<0) {
          volLoop1=0;
        }
      }
    }

    lastUpdate = millis();
  }
  public void quitPage() {
  } 

  public void startSoundFiles() {
    loop1.amp(0.0f);
    loop2.amp(0.0f);

    loop1.loop();
    loop2.loop();
  }

  /**
   * indexSun counts accepted presses and never resets: presses 1, 3 and 6 (counting from 0) play
   * sun sounds 0, 1 and 2, and every other press plays the next bird, so from the eighth press on
   * only birds play.
   */
  public void playSunSound() {
    if (!sunIsPlaying) {
      switch (indexSun) {
      case 1:
        sun[0].play(1, 1);
        indexSun ++;
        break;
      case 3:
        sun[1].play(1, 1);
        indexSun ++;
        break;
      case 6:
        sun[2].play(1, 1);
        indexSun ++;
        break;
      default:
        birds[birds_Order.get(indexBirds)].play(1, 1);
        indexBirds ++;
        // After all ten birds the order is reshuffled and the walk starts again from index 0.
        if (indexBirds == numsounds_birds) {
          birds_Order.shuffle();
          indexBirds = 0;
        }
        indexSun++;
        break;
      }
    }
  }
}
/**
 * Page 2: two squares act as one opening; hovering either fades four loops up to set levels, keeps
 * each drifting to random levels while it stays open, fades all to 0 when left, and plays dog and
 * train one-shots at random intervals while open.
 */
class Page2 {

  Square[] squares;

  SoundFile Ocean1;
  SoundFile Ocean2;
  SoundFile Kids;
  SoundFile Birds;

  /**
   * Each vol vector holds the current 0–100 level in x and the target in y; each timer vector
   * holds the last step time in x and the ramp deadline in y, both in millis().
   */
  PVector volLoopOcean1 = new PVector(0.0f, 0.0f);
  PVector volLoopOcean2 = new PVector(0.0f, 0.0f);
  PVector volLoopKids = new PVector(0.0f, 0.0f);
  PVector volLoopBirds = new PVector(0.0f, 0.0f);

  PVector timerOcean1 = new PVector(0.0f, 0.0f);
  PVector timerOcean2 = new PVector(0.0f, 0.0f);
  PVector timerKids = new PVector(0.0f, 0.0f);
  PVector timerBirds = new PVector(0.0f, 0.0f);

  /**
   * An updating flag marks a drift ramp in progress; the loop gets a new random target only after
   * its deadline has passed and the flag is cleared.
   */
  boolean updatingOcean = false;
  boolean updatingOcean2 = false;
  boolean updatingKids = false;
  boolean updatingBirds = false;

  /**
   * windowOpened against lastWindowState gives the opening and closing edges; fadeIn and fadeOut
   * block drifting while the 2000 ms open and close ramps run.
   */
  boolean windowOpened = false;
  boolean lastWindowState = false;
  boolean fadeIn;
  boolean fadeOut;

  SoundFile[] Chien;
  SoundFile[] Train;
  IntList dog_Order;
  IntList train_Order;

  int indexChien = 0;
  int indexTrain = 0;

  int nextChienTimer;
  int nextTrainTimer;
  
  boolean quit;

  Page2(PApplet p)
  {
    //initialise squares
    squares = new Square[2];
    squares[0] = new Square(width/2 -80, height/2 -100, 70, 1); 
    squares[1] = new Square(width/2 +10, height/2 -100, 70, 2); 

    //*** initialise sound files**//
    Ocean1 = new SoundFile(p, "P2/PLANCHE02_BoucleOcean.wav");
    Ocean2 = new SoundFile(p, "P2/PLANCHE02_BoucleOcean2.wav");
    Birds = new SoundFile(p, "P2/PLANCHE02_boucleoiseauxdemer.wav");
    Kids = new SoundFile(p, "P2/PLANCHE02_ambianceenfants.wav");
    Chien = new SoundFile[3];
    Chien[0] = new SoundFile(p, "P2/PLANCHE02_chien1.wav");
    Chien[1] = new SoundFile(p, "P2/PLANCHE02_chien2.wav");
    Chien[2] = new SoundFile(p, "P2/PLANCHE02_chien3.wav");
    Train = new SoundFile[2];
    Train[0] = new SoundFile(p, "P2/PLANCHE02_Train.wav");
    Train[1] = new SoundFile(p, "P2/PLANCHE02_Train2.wav");


    dog_Order = new IntList();
    for (int i = 0; i < Chien.length; i++) {
      dog_Order.append(i);
    }
    dog_Order.shuffle();

    train_Order = new IntList();
    for (int i = 0; i < Train.length; i++) {
      train_Order.append(i);
    }
    train_Order.shuffle();

    // First dog 15–20 s and first train 20–35 s after construction; both are rescheduled the same
    // way at every opening.
    nextChienTimer = millis() + PApplet.parseInt(random(15000, 20000));
    nextTrainTimer = millis() + PApplet.parseInt(random(20000, 35000));

    startSoundFiles();
  }


  public void draw(boolean _quit) {
  
    quit = _quit;
  
    if (!quit) {
      
      int score = 0;
  
      for (int i = 0; i < squares.length; i++) {
        squares[i].draw();
        if (squares[i].checkMouseOver() > 0) {
          score ++;
        }
      }
  
      if (score > 0) {
        windowOpened = true;
      } else {
        windowOpened = false;
      }
  
  
      if (windowOpened) {
  
        // Opening edge: all four loops ramp to fixed levels over 2000 ms, and the one-shot timers
        // restart from now.
        if (!lastWindowState) {
          println("Fade in");
          fadeIn = true;
          volLoopOcean1.y = 50;
          timerOcean1.x = millis();
          timerOcean1.y = millis() + 2000;
  
          volLoopOcean2.y = 70;
          timerOcean2.x = millis();
          timerOcean2.y = millis() + 2000;
  
  
          volLoopKids.y = 80;
          timerKids.x = millis();
          timerKids.y = millis() + 2000;
  
          volLoopBirds.y = 50;
          timerBirds.x = millis();
          timerBirds.y = millis() + 2000;
  
          nextChienTimer = millis() + PApplet.parseInt(random(15000, 20000));
          nextTrainTimer = millis() + PApplet.parseInt(random(20000, 35000));
  
  
          lastWindowState = windowOpened;
        } else {
  
  
  
          // While open and no fade runs, each loop whose previous ramp has ended gets a random
          // target reached over 5–7 s, so the four loops drift independently.
          if (!updatingOcean && !fadeIn && !fadeOut) {
  
            volLoopOcean1.y = random(20, 65);
            timerOcean1.x = millis();
            timerOcean1.y = millis() + random(5000, 7000);
            updatingOcean = true;
          }
  
          if (!updatingOcean2 && !fadeIn && !fadeOut) {
  
            volLoopOcean2.y = random(40, 80);
            timerOcean2.x = millis();
            timerOcean2.y = millis() + random(5000, 7000);
            updatingOcean2 = true;
          }
  
          if (!updatingKids && !fadeIn && !fadeOut) {
  
            volLoopKids.y = random(75, 100);
            timerKids.x = millis();
            timerKids.y = millis() + random(5000, 7000);
            updatingKids = true;
          } 
          if (!updatingBirds && !fadeIn && !fadeOut) {
  
            volLoopBirds.y = random(20, 50);
            timerBirds.x = millis();
            timerBirds.y = millis() + random(5000, 7000);
            updatingBirds = true;
          }
        }
      } else if (!windowOpened && lastWindowState) {
        println("Fade out");
        fadeOut = true;
  
        volLoopOcean1.y = 0;
        timerOcean1.x = millis();
        timerOcean1.y = millis() + 2000;
  
        volLoopOcean2.y = 0;
        timerOcean2.x = millis();
        timerOcean2.y = millis() + 2000;
  
        volLoopKids.y = 0;
        timerKids.x = millis();
        timerKids.y = millis() + 2000;
  
        volLoopBirds.y = 0;
        timerBirds.x = millis();
        timerBirds.y = millis() + 2000;
  
        lastWindowState = windowOpened;
      } 
  
  
      // the fade ends when the first ocean timer is over
      if (fadeIn && millis() > timerOcean1.y) {
        fadeIn = false;
      }
  
      if (fadeOut && millis() > timerOcean1.y) {
        fadeOut = false;
      }
  
  
      // Clearing each flag once its deadline passes lets the drift branch pick a new target for
      // that loop on the next open frame.
      if (millis() > timerOcean1.y) {
        updatingOcean = false;
      }
      if (millis() > timerOcean2.y) {
        updatingOcean2 = false;
      }
      if (millis() > timerKids.y) {
        updatingKids = false;
      }
      if (millis() > timerBirds.y) {
        updatingBirds = false;
      }
  
      updateVolLoop(volLoopOcean1, timerOcean1);
      updateVolLoop(volLoopOcean2, timerOcean2);
      updateVolLoop(volLoopKids, timerKids);
      updateVolLoop(volLoopBirds, timerBirds);
  
      Ocean1.amp(map2(volLoopOcean1.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Ocean2.amp(map2(volLoopOcean2.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Kids.amp(map2(volLoopKids.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Birds.amp(map2(volLoopBirds.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
  
      // After the first play, dogs repeat every 2–25 s and trains every 40–60 s, and only while
      // the opening is hovered.
      if (windowOpened) {
        if (millis() > nextChienTimer) {
          nextChienTimer = millis() + PApplet.parseInt(random(2000, 25000));
          Chien[dog_Order.get(indexChien)].play();
          println("Play Chien ", dog_Order.get(indexChien));
          indexChien++;
          // When all dogs have played the order is reshuffled; the modulo then sets the index back
          // to 0. Trains follow the same rule.
          if (indexChien == Chien.length) {
            dog_Order.shuffle();
          }
          indexChien %= Chien.length;
        }
        if ( millis() > nextTrainTimer) {
          nextTrainTimer = millis() + PApplet.parseInt(random(40000, 60000));
          Train[train_Order.get(indexTrain)].play();
          println("Play Train ", train_Order.get(indexTrain));
          indexTrain++;
          if (indexTrain == Train.length) {
            train_Order.shuffle();
          }
          indexTrain %= Train.length;
        }
      }
    } 
    
    // Only the amplitudes are zeroed; levels and timers are kept for when the page is drawn again
    // without quit.
    if (quit) {
      Ocean1.amp(0.0f);
      Ocean2.amp(0.0f);
      Kids.amp(0.0f);
      Birds.amp(0.0f);
    }
  }

  /**
   * Ramps one loop's level toward its target at the rate that reaches it at the deadline, using
   * the same steps as Page1.updateVolLoop but reading and writing the vector pair. Outside the
   * window the level is left unchanged, yet timer.x is still refreshed, so a step is never
   * measured from an old timestamp.
   */
  public void updateVolLoop(PVector volLoopFile, PVector timer) {

    float volLoop = volLoopFile.x;
    float objLoop = volLoopFile.y;
    float lastUpdate = timer.x;
    float nextTimer = timer.y;

    if (millis()<nextTimer) {
      float diff = abs(volLoop - objLoop);
      float timeToReachObj = nextTimer-millis();
      float incrementByMs = diff/timeToReachObj;
      float deltaUpdate = millis()-lastUpdate;
      float update = incrementByMs*deltaUpdate;

      if (diff>0.1) {
        if (objLoop>volLoop) {
          volLoop += update;
          if (volLoop>100) {
            volLoop=100;
          }
        } else if ( objLoop<volLoop ) {
          volLoop -= update;
          if (volLoop<0) {
            volLoop=0;
          }
        }
      }
    }
    timer.x = millis();
    volLoopFile.x = volLoop;
  }

  public void startSoundFiles() {
    Ocean1.amp(0.0f);
    Ocean2.amp(0.0f);
    Kids.amp(0.0f);
    Birds.amp(0.0f);

    Ocean1.loop();
    Ocean2.loop();
    Kids.loop();
    Birds.loop();
  }
}
/**
 * Page 3: each new press on the left or right square counts a jump; the first ten play random
 * short sounds, the next nine random long ones, and from the twentieth on a song is faded up, then
 * halved, then faded out when the presses stop. Sounds are panned to the side of the square
 * pressed.
 */
class Page3 {

  Square[] squares;
  SoundFile[] sonsCourt;
  SoundFile[] sonsLongs;
  
  int numsounds_courts = 12;
  int numsounds_longs = 12;

  SoundFile song;
  boolean songStarted = false;

  /**
   * Counts press edges over the whole run and is never reset, so the move to long sounds and then
   * to the song happens only once.
   */
  int nberJumps = 0;
  boolean pressed = false;
  boolean lastPressed = false;

  int panning = 0;

  PVector volLoopSong = new PVector(0.0f, 0.0f);
  PVector timerSong = new PVector(0.0f, 0.0f);
  /**
   * Milliseconds after the song's ramp deadline before it is halved; twice this after the halving
   * ramp before it fades to 0.
   */
  int delta = 2000;
  
  boolean halfway = false;
  
  boolean quit = false;

  Page3(PApplet p)
  {
    //initialise squares
    squares = new Square[2];
    squares[0] = new Square(width/2 -150, height/2 -80, 140, 1); 
    squares[1] = new Square(width/2 +10, height/2 -80, 140, 2); 

    //*** initialise sound files**//
    sonsCourt = new SoundFile[numsounds_courts];
    sonsCourt[0] = new SoundFile(p, "P3/COURT/CLAVEMONO-01.wav");
    sonsCourt[1] = new SoundFile(p, "P3/COURT/CLOCHE1MONO-01.wav");
    sonsCourt[2] = new SoundFile(p, "P3/COURT/CLOCHE2MONO.wav");
    sonsCourt[3] = new SoundFile(p, "P3/COURT/CONGASMONO-01.wav");
    sonsCourt[4] = new SoundFile(p, "P3/COURT/CRESSELLEMONO-01.wav");
    sonsCourt[5] = new SoundFile(p, "P3/COURT/GUITARE.wav");
    sonsCourt[6] = new SoundFile(p, "P3/COURT/SIFFLET.wav");
    sonsCourt[7] = new SoundFile(p, "P3/COURT/SNAP.wav");
    sonsCourt[8] = new SoundFile(p, "P3/COURT/STOMP.wav");
    sonsCourt[9] = new SoundFile(p, "P3/COURT/TAMBOURINMONO-01.wav");
    sonsCourt[10] = new SoundFile(p, "P3/COURT/TRIANGLEMONO-01.wav");
    sonsCourt[11] = new SoundFile(p, "P3/COURT/TRIANGLEMONO2.wav");

    sonsLongs = new SoundFile[numsounds_longs];
    sonsLongs[0] = new SoundFile(p, "P3/LONG/BASSE1MONO-01.wav");
    sonsLongs[1] = new SoundFile(p, "P3/LONG/BASSE2MONO.wav");
    sonsLongs[2] = new SoundFile(p, "P3/LONG/CLAVE2MONO-01.wav");
    sonsLongs[3] = new SoundFile(p, "P3/LONG/CLAVIER.wav");
    sonsLongs[4] = new SoundFile(p, "P3/LONG/CLAVIERPERCU.wav");
    sonsLongs[5] = new SoundFile(p, "P3/LONG/GUITARE2.wav");
    sonsLongs[6] = new SoundFile(p, "P3/LONG/PATTERN1.wav");
    sonsLongs[7] = new SoundFile(p, "P3/LONG/PATTERN1B.wav");
    sonsLongs[8] = new SoundFile(p, "P3/LONG/PATTERNC.wav");
    sonsLongs[9] = new SoundFile(p, "P3/LONG/PATTERND.wav");
    sonsLongs[10] = new SoundFile(p, "P3/LONG/SIFFLETPERCU.wav");
    sonsLongs[11] = new SoundFile(p, "P3/LONG/PATTERNE.wav");
    
    song = new SoundFile(p, "P3/KAPI.wav");
  }


  public void draw(boolean _quit) {
    quit = _quit;
    
    if (!quit){

    // Holds the id of the hovered square rather than a count, so score 1 pans left and 2 pans
    // right; if both were hovered the later one would win.
    int score = 0;

    for (int i = 0; i < squares.length; i++) {
      squares[i].draw();
      if (squares[i].checkMouseOver() != 0) {
        score = squares[i].checkMouseOver();
      }
    }

    // if you touched a square
    if (score > 0) {
      pressed = true;
      if (score == 1) {
        panning = -1;
      } else if (score == 2) {
        panning = 1;
      }
    } else {
      pressed = false;

      if (lastPressed) {
        lastPressed = false;
      }
    }

    // Acts only on the frame a press begins; lastPressed stays true until the pointer leaves both
    // squares.
    if (pressed && !lastPressed) {
      print("Jump!" + nberJumps + " ");
      print("panning "+ panning + " ");
      nberJumps ++;

      halfway = false;

      // nberJumps is already incremented, so jumps 1–10 are short and 11–19 long. random(0, 12)
      // truncated gives indices 0–11.
      if (nberJumps <11) {
        int randomSound = PApplet.parseInt (random(0, numsounds_courts));
        sonsCourt[randomSound].pan(panning);
        sonsCourt[randomSound].play();
        print("played short "+ randomSound + " ");
      } else if (nberJumps > 10 && nberJumps < 20) {
        int randomSound = PApplet.parseInt (random(0, numsounds_longs));
        sonsLongs[randomSound].pan(panning);
        sonsLongs[randomSound].play();
        print("played long "+ randomSound + " ");
      } else {

        // The song is started only once; each later jump re-ramps it to 100 over 3000 ms and
        // clears halfway, so the fade timeline restarts.
        if (!songStarted) {
          startSong();
          songStarted = true;
        } 
        volLoopSong.y = 100;
        timerSong.x = millis();
        timerSong.y = millis() + 3000;
      }

      // The song pan follows every jump, including those before the song has started.
      song.pan(panning);

      lastPressed = true;

      println();
    }
    }

    // update the song volume

    if (songStarted) {
      // This block sits outside the quit test, so the song keeps ramping while the page is left.
      updateVolLoop(volLoopSong, timerSong);

      song.amp(map2(volLoopSong.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));

      // Timeline from a jump at time 0: level 100 by 3000 ms, target 50 set at 5000 ms and reached
      // by 7000 ms, target 0 set at 11000 ms and reached by 13000 ms. While quit, every frame sets
      // target 0 with a deadline 2000 ms ahead, so each step removes 1/2000 of the remaining level
      // per ms: from 100 a 16 ms frame removes 0.8.
      if (((millis()-timerSong.y > delta*2) && halfway) || quit) {
        volLoopSong.y = 0;
        timerSong.x = millis();
        timerSong.y = millis() + 2000;
      } else if ((millis()-timerSong.y > delta) && !halfway) {
        volLoopSong.y = 50;
        timerSong.x = millis();
        timerSong.y = millis() + 2000;

        halfway = true;
      }
    }
  }

  public void updateVolLoop(PVector volLoopFile, PVector timer) {

    float volLoop = volLoopFile.x;
    float objLoop = volLoopFile.y;
    float lastUpdate = timer.x;
    float nextTimer = timer.y;

    if (millis()<nextTimer) {
      float diff = abs(volLoop - objLoop);
      float timeToReachObj = nextTimer-millis();
      float incrementByMs = diff/timeToReachObj;
      float deltaUpdate = millis()-lastUpdate;
      float update = incrementByMs*deltaUpdate;

      if (diff>0.1) {
        if (objLoop>volLoop) {
          volLoop += update;
          if (volLoop>100) {
            volLoop=100;
          }
        } else if ( objLoop<volLoop ) {
          volLoop -= update;
          if (volLoop<0) {
            volLoop=0;
          }
        }
      }
    }
    timer.x = millis();
    volLoopFile.x = volLoop;
  }

  /**
   * The 0.1 amplitude lasts only until later in the same draw call, where the amplitude is set
   * from the ramp level.
   */
  public void startSong() {
    song.amp(0.1f);
    song.pan(0.0f);
    song.play();
  }
}
/**
 * Page 4: each new press on any of three squares plays the next mud one-shot from a shuffled
 * order, and every ninth press also plays the next frog one-shot.
 */
class Page4 {

  Square[] squares;
  SoundFile[] splotchs;
  SoundFile[] frog;
  int numsounds_splotchs = 9;
  int numsounds_frog = 3;
  IntList splotchs_Order;
  IntList frog_Order;
  int indexSplotchs = 0;
  int indexFrog = 0;

  boolean isPressed = false;
  boolean lastPressed = false;

  Page4(PApplet p)
  {
    //initialise squares
    squares = new Square[3];
    squares[0] = new Square(width/2 -150, height/2 +50, 150, 1); 
    squares[1] = new Square(width/2 -50, height/2 -100, 75, 2); 
    squares[2] = new Square(width/2 +20, height/2 -200, 35, 3); 

    // initialise son files
    splotchs = new SoundFile[numsounds_splotchs];
    splotchs[0] = new SoundFile(p, "P4/PLANCEH04_Boue3.wav");
    splotchs[1] = new SoundFile(p, "P4/PLANCHE04_boue1.wav");
    splotchs[2] = new SoundFile(p, "P4/PLANCHE04_boue5.wav");
    splotchs[3] = new SoundFile(p, "P4/PLANCHE04_boue7.wav");
    splotchs[4] = new SoundFile(p, "P4/PLANCHE04_boue8.wav");
    splotchs[5] = new SoundFile(p, "P4/PLANCHE04_boue9.wav");
    splotchs[6] = new SoundFile(p, "P4/PLANCHE04_Boue2.wav");
    splotchs[7] = new SoundFile(p, "P4/PLANCHE04_Boue4.wav");
    splotchs[8] = new SoundFile(p, "P4/PLANCHE04_boue10.wav");

    frog = new SoundFile[numsounds_frog];
    frog[0] = new SoundFile(p, "P4/PLANCHE04_grenouille1.wav");
    frog[1] = new SoundFile(p, "P4/PLANCHE04_grenouille2.wav");
    frog[2] = new SoundFile(p, "P4/PLANCHE04_grenouille plonge.wav");
 
    splotchs_Order = new IntList();
    for (int i = 0; i < splotchs.length; i++) {
      splotchs_Order.append(i);
    }
    splotchs_Order.shuffle();
    
    frog_Order = new IntList();
    for (int i = 0; i < frog.length; i++) {
      frog_Order.append(i);
    }
    frog_Order.shuffle();
  }
  
  /**
   * Takes no quit flag: it only reacts while it is drawn, and its one-shots play to their end
   * after a page switch.
   */
  public void draw() {
    int score = 0;

    for (int i = 0; i < squares.length; i++) {
      squares[i].draw();
      if (squares[i].checkMouseOver() != 0) {
        score ++;
      }
    }
    
    // if you touched a square
    if (score > 0) {
      isPressed = true;
    } else {
      isPressed = false;

      if (lastPressed) {
        lastPressed = false;
      }
    }

    // The index is advanced before playing, so after a shuffle position 0 is played only on the
    // wrapping press. Trace: presses 1–8 play positions 1–8; press 9 wraps to 0, reshuffles, plays
    // a frog and then position 0 of the new order.
    if (isPressed && !lastPressed) {
      indexSplotchs ++; 
      
      if (indexSplotchs == numsounds_splotchs)
      {
         indexSplotchs = 0;
         splotchs_Order.shuffle();
         frog[frog_Order.get(indexFrog)].play();
         println("Frog n° " + frog_Order.get(indexFrog));
         indexFrog ++;
         if (indexFrog == numsounds_frog)
         {
           indexFrog = 0;
           frog_Order.shuffle();
         }
      }
      
      splotchs[splotchs_Order.get(indexSplotchs)].play();
      lastPressed = true;
      
      
      println("Splotch n° " + splotchs_Order.get(indexSplotchs));
    }
  }
}
/**
 * Page 5: three squares each control two sets of loops, one during the first seconds of continuous
 * hover and another after that, with each change faded in or out over its own ramp. A background
 * loop is faded up once when the page is first shown.
 */
class Page5 {

  Square[] squares;
  SoundFile Boucle1;
  SoundFile Boucle2;
  SoundFile Boucle3;
  SoundFile Boucle4;
  SoundFile Boucle5;
  SoundFile Chien;
  SoundFile Mouettes;
  SoundFile Ocean1;

  PVector volLoopBoucle1 = new PVector(0.0f, 0.0f);
  PVector volLoopBoucle2 = new PVector(0.0f, 0.0f);
  PVector volLoopBoucle3 = new PVector(0.0f, 0.0f);
  PVector volLoopBoucle4 = new PVector(0.0f, 0.0f);
  PVector volLoopBoucle5 = new PVector(0.0f, 0.0f);
  PVector volLoopChien = new PVector(0.0f, 0.0f);
  PVector volLoopMouettes = new PVector(0.0f, 0.0f);
  PVector volLoopOcean1 = new PVector(0.0f, 0.0f);

  PVector timerBoucle1 = new PVector(0.0f, 0.0f);
  PVector timerBoucle2 = new PVector(0.0f, 0.0f);
  PVector timerBoucle3 = new PVector(0.0f, 0.0f);
  PVector timerBoucle4 = new PVector(0.0f, 0.0f);
  PVector timerBoucle5 = new PVector(0.0f, 0.0f);
  PVector timerChien = new PVector(0.0f, 0.0f);
  PVector timerMouettes = new PVector(0.0f, 0.0f);
  PVector timerOcean1 = new PVector(0.0f, 0.0f);

  boolean updatingBoucle1 = false;
  boolean updatingBoucle2 = false;
  boolean updatingBoucle3 = false;
  boolean updatingBoucle4 = false;
  boolean updatingBoucle5 = false;
  boolean updatingChien = false;
  boolean updatingMouettes = false;
  boolean updatingOcean = false;

  /**
   * For each square, A is set during the first delay milliseconds of continuous hover and B
   * afterwards; both are recomputed every frame.
   */
  boolean Button1APressed = false;
  boolean Button1BPressed = false;
  boolean Button2APressed = false;
  boolean Button2BPressed = false;
  boolean Button3APressed = false;
  boolean Button3BPressed = false;

  /**
   * Latched states: set when a fade-in is issued, cleared when the matching fade-out is issued.
   * While either latch of a square is set, its hover start time is kept.
   */
  boolean lastButton1APressed = false;
  boolean lastButton1BPressed = false;
  boolean lastButton2APressed = false;
  boolean lastButton2BPressed = false;
  boolean lastButton3APressed = false;
  boolean lastButton3BPressed = false;

  int startButton1Pressed = 0;
  int startButton2Pressed = 0;
  int startButton3Pressed = 0;

  int delayButton1 = 5000;
  int delayButton2 = 5000;
  int delayButton3 = 5500;

  /**
   * True only until the first frame drawn without quit, which ramps the background loop to 25 over
   * 2000 ms; it is never set again, so that loop stays at 25.
   */
  boolean fadeIn = true;

  Page5(PApplet p)
  {
    //initialise squares
    squares = new Square[3];
    squares[0] = new Square(width/2 -100, height/2 +100, 200, 1); 
    squares[1] = new Square(width/2 -70, height/2 -90, 140, 2); 
    squares[2] = new Square(width/2 -30, height/2 -200, 60, 3); 

    //*** initialise sound files**//
    Boucle1 = new SoundFile(p, "P5/BOUCLE1.wav");
    Boucle2 = new SoundFile(p, "P5/BOUCLE2.wav");
    Boucle3 = new SoundFile(p, "P5/BOUCLE3.wav");
    Boucle4 = new SoundFile(p, "P5/BOUCLE4.wav");
    Boucle5 = new SoundFile(p, "P5/BOUCLE5.wav");
    Chien = new SoundFile(p, "P5/CHIEN.wav");
    Mouettes = new SoundFile(p, "P5/MOUETTES.wav");
    Ocean1 = new SoundFile(p, "P2/PLANCHE02_BoucleOcean.wav");

    startSoundFiles();
  }


  public void draw(boolean _quit) {

    if (!_quit) {

      //init button state
      Button1APressed =false;
      Button1BPressed=false;

      Button2APressed=false;
      Button2BPressed=false;

      Button3APressed=false;
      Button3BPressed=false;

      if (fadeIn) {

        volLoopOcean1.y = 25;
        timerOcean1.x = millis();
        timerOcean1.y = millis() + 2000;

        fadeIn = false;
      }

      for (int i = 0; i < squares.length; i++) {

        squares[i].draw();
        if (squares[i].checkMouseOver() != 0) {

          if (squares[i].checkMouseOver() == 1) {
            // The start time is taken only when neither latch of the square is set, so coming back
            // before the fade-out has been issued keeps the old start time and may land straight
            // in phase B.
            if (!lastButton1APressed && !lastButton1BPressed) {
              startButton1Pressed = millis();
            } 
            if (millis() - startButton1Pressed<delayButton1) {
              Button1APressed = true;
            } else {
              Button1BPressed = true;
            }
          }

          if (squares[i].checkMouseOver() == 2) {
            if (!lastButton2APressed && !lastButton2BPressed) {
              startButton2Pressed = millis();
            } 
            if (millis() - startButton2Pressed<delayButton2) {
              Button2APressed = true;
            } else {
              Button2BPressed = true;
            }
          }          
          if (squares[i].checkMouseOver() == 3) {
            if (!lastButton3APressed && !lastButton3BPressed) {
              startButton3Pressed = millis();
            } 
            if (millis() - startButton3Pressed<delayButton3) {
              Button3APressed = true;
            } else {
              Button3BPressed = true;
            }
          }
        }
      }


      // A change is issued only when this loop's previous ramp has ended; otherwise the test
      // repeats every frame until it has. Example: hovering square 1 from 0 ms raises loop 1 by
      // 1000 ms; at 5000 ms A turns to B, so loop 1 fades out and loop 2 fades in on the same
      // frame.
      if (Button1APressed && !updatingBoucle1 && !lastButton1APressed) {
        volLoopBoucle1.y = 100;
        timerBoucle1.x = millis();
        timerBoucle1.y = millis() + 1000;
        updatingBoucle1 = true;
        
        lastButton1APressed = true;
       
      } else if (!Button1APressed && !updatingBoucle1 && lastButton1APressed) {
        volLoopBoucle1.y = 0;
        timerBoucle1.x = millis();
        timerBoucle1.y = millis() + 1000;
        updatingBoucle1 = true;

        lastButton1APressed = false;
      }

      if (Button1BPressed && !updatingBoucle2 && !lastButton1BPressed) {
        volLoopBoucle2.y = 100;
        timerBoucle2.x = millis();
        timerBoucle2.y = millis() + 1000;
        updatingBoucle2 = true; 
        lastButton1BPressed = true;
      } else if (!Button1BPressed && !updatingBoucle2 && lastButton1BPressed) {
        volLoopBoucle2.y = 0;
        timerBoucle2.x = millis();
        timerBoucle2.y = millis() + 1000;
        updatingBoucle2 = true;

        lastButton1BPressed = false;
      }

      if (Button2APressed && !updatingBoucle3 && !lastButton2APressed) {
        volLoopBoucle3.y = 100;
        timerBoucle3.x = millis();
        timerBoucle3.y = millis() + 2000;
        updatingBoucle3 = true;

        lastButton2APressed = true;
      } else if (!Button2APressed && !updatingBoucle3 && lastButton2APressed) {
        volLoopBoucle3.y = 0;
        timerBoucle3.x = millis();
        timerBoucle3.y = millis() + 2000;
        updatingBoucle3 = true;

        lastButton2APressed = false;
      }

      if (Button2BPressed && !updatingBoucle4 && !lastButton2BPressed) {
        volLoopBoucle4.y = 100;
        timerBoucle4.x = millis();
        timerBoucle4.y = millis() + 2000;
        updatingBoucle4 = true;

        lastButton2BPressed = true;
      } else if (!Button2BPressed && !updatingBoucle4 && lastButton2BPressed) {
        volLoopBoucle4.y = 0;
        timerBoucle4.x = millis();
        timerBoucle4.y = millis() + 2000;
        updatingBoucle4 = true;

        lastButton2BPressed = false;
      }

      // The Mouettes loop follows both phases of square 3, so whichever of its transitions fired
      // last sets its target: 100 in phase A, 60 in phase B.
      if (Button3APressed && !updatingBoucle5 && !lastButton3APressed) {
        volLoopBoucle5.y = 100;
        timerBoucle5.x = millis();
        timerBoucle5.y = millis() + 3000;
        updatingBoucle5 = true;

        volLoopMouettes.y = 100;
        timerMouettes.x = millis();
        timerMouettes.y = millis() + 3000;
        updatingMouettes = true;

        lastButton3APressed = true;
      } else if (!Button3APressed && !updatingBoucle5 && lastButton3APressed) {
        volLoopBoucle5.y = 0;
        timerBoucle5.x = millis();
        timerBoucle5.y = millis() + 2000;
        updatingBoucle5 = true;

        volLoopMouettes.y = 0;
        timerMouettes.x = millis();
        timerMouettes.y = millis() + 2000;
        updatingMouettes = true;

        lastButton3APressed = false;
      }

      if (Button3BPressed && !updatingChien && !lastButton3BPressed) {
        volLoopChien.y = 100;
        timerChien.x = millis();
        timerChien.y = millis() + 5000;
        updatingChien = true;

        volLoopMouettes.y = 60;
        timerMouettes.x = millis();
        timerMouettes.y = millis() + 2000;
        updatingMouettes = true;

        lastButton3BPressed = true;
      } else if (!Button3BPressed && !updatingChien && lastButton3BPressed) {
        volLoopChien.y = 0;
        timerChien.x = millis();
        timerChien.y = millis() + 2000;
        updatingChien = true;

        volLoopMouettes.y = 0;
        timerMouettes.x = millis();
        timerMouettes.y = millis() + 2000;
        updatingMouettes = true;


        lastButton3BPressed = false;
      }

      updateVolLoop(volLoopBoucle1, timerBoucle1);
      updateVolLoop(volLoopBoucle2, timerBoucle2);

      updateVolLoop(volLoopBoucle3, timerBoucle3);
      updateVolLoop(volLoopBoucle4, timerBoucle4);
      updateVolLoop(volLoopBoucle5, timerBoucle5);

      updateVolLoop(volLoopChien, timerChien);
      updateVolLoop(volLoopMouettes, timerMouettes);
      updateVolLoop(volLoopOcean1, timerOcean1);

      Boucle1.amp(map2(volLoopBoucle1.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Boucle2.amp(map2(volLoopBoucle2.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Boucle3.amp(map2(volLoopBoucle3.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Boucle4.amp(map2(volLoopBoucle4.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Boucle5.amp(map2(volLoopBoucle5.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Chien.amp(map2(volLoopChien.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Mouettes.amp(map2(volLoopMouettes.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));
      Ocean1.amp(map2(volLoopOcean1.x, 0, 100, 0, 1, QUADRATIC, EASE_IN_OUT));

      // Flags clear only after the levels above have been stepped, so a loop's next transition can
      // start on the following frame.
      if (updatingBoucle1 && millis() > timerBoucle1.y) {
        updatingBoucle1 = false;
      }
      if (updatingBoucle2 && millis() > timerBoucle2.y) {
        updatingBoucle2 = false;
      }
      if (updatingBoucle3 && millis() > timerBoucle3.y) {
        updatingBoucle3 = false;
      }
      if (updatingBoucle4 && millis() > timerBoucle4.y) {
        updatingBoucle4 = false;
      }
      if (updatingBoucle5 && millis() > timerBoucle5.y) {
        updatingBoucle5 = false;
      }
      if (updatingChien && millis() > timerChien.y) {
        updatingChien = false;
      }
      if (updatingMouettes && millis() > timerMouettes.y) {
        updatingMouettes = false;
      }
      if (updatingOcean && millis() > timerOcean1.y) {
        updatingOcean = false;
      }
    }

    // Only the amplitudes are zeroed; levels, targets and latches are kept for when the page is
    // drawn again.
    if (_quit) {
      Boucle1.amp(0.0f);
      Boucle2.amp(0.0f);
      Boucle3.amp(0.0f);
      Boucle4.amp(0.0f);
      Boucle5.amp(0.0f);
      Chien.amp(0.0f);
      Mouettes.amp(0.0f);
      Ocean1.amp(0.0f);
    }
  }

  /**
   * Same ramp step as Page2.updateVolLoop: moves x toward y at the rate that reaches it by timer.y
   * and refreshes timer.x on every call.
   */
  public void updateVolLoop(PVector volLoopFile, PVector timer) {

    float volLoop = volLoopFile.x;
    float objLoop = volLoopFile.y;
    float lastUpdate = timer.x;
    float nextTimer = timer.y;

    if (millis()<nextTimer) {
      float diff = abs(volLoop - objLoop);
      float timeToReachObj = nextTimer-millis();
      float incrementByMs = diff/timeToReachObj;
      float deltaUpdate = millis()-lastUpdate;
      float update = incrementByMs*deltaUpdate;

      if (diff>0.1) {
        if (objLoop>volLoop) {
          volLoop += update;
          if (volLoop>100) {
            volLoop=100;
          }
        } else if ( objLoop<volLoop ) {
          volLoop -= update;
          if (volLoop<0) {
            volLoop=0;
          }
        }
      }
    }
    timer.x = millis();
    volLoopFile.x = volLoop;
  }

  public void startSoundFiles() {
    Boucle1.amp(0.0f);
    Boucle2.amp(0.0f);
    Boucle3.amp(0.0f);
    Boucle4.amp(0.0f);
    Boucle5.amp(0.0f);
    Chien.amp(0.0f);
    Mouettes.amp(0.0f);
    Ocean1.amp(0.0f);

    Boucle1.loop();
    Boucle2.loop();
    Boucle3.loop();
    Boucle4.loop();
    Boucle5.loop();
    Chien.loop();
    Mouettes.loop();
    Ocean1.loop();
  }
}
/**
 * Page 6: a grid of squares is watched for changes in the hovered id sum; movement starts the boat
 * sound, keeps its loop going, and every 10–15 s plays the next event sound, and two seconds
 * without a change plays the stop sound.
 */
class Page6 {

  int rows = 7;
  int cols = 6;
  int square_Width;
  int offset;
  Square[][] squares;
  SoundFile[] events;
  SoundFile start;
  SoundFile stop;
  SoundFile loop;


  float nextTimer;
  float lastUpdate;

  int scoreTouched;
  int lastScoreTouched;
  int lastMove;
  int delta;

  int deltaEvent;
  int lastEvent;
  int indexEvent;

  boolean moving;
  boolean lastStateMoving;

  Page6(PApplet p)
  {
    // In an 800-pixel window the squares are 100 pixels wide, so the grid spans x 100–700 and y
    // 50–750.
    square_Width = width/8;
    offset = width/8;
    squares = new Square[cols][rows];
    nextTimer = 0.0f;
    lastUpdate = 0.0f;

    lastMove = 0;
    delta = 2000;

    deltaEvent = 3000;
    lastEvent = 0;
    indexEvent = 0;

    //initialise squares
    for (int i = 0; i< cols; i ++) {
      for (int j = 0; j< rows; j ++) {
        // Ids run row by row from 1 to 42, for example column 2, row 3 gives 1 + 2 + 18 = 21, with
        // its corner at (300, 350).
        squares[i][j] = new Square (offset + i*square_Width, offset/2 + j*square_Width, square_Width, 1+ (i + j*cols) );
      }
    }

    //*** initialise sound files**//
    start = new SoundFile(p, "P6/PLANCHE06Bateaudemarre.wav");
    stop = new SoundFile(p, "P6/PLANCHE06Bateauarret.wav");
    loop = new SoundFile(p, "P6/PLANCHE06BOUCLEBateauavance.wav");

    events = new SoundFile[10];
    events[0] = new SoundFile(p, "P6/PLANCHE06avion.wav");
    events[1] = new SoundFile(p, "P6/PLANCHE06Baleines.wav");
    events[2] = new SoundFile(p, "P6/PLANCHE06Cormorants.wav");
    events[3] = new SoundFile(p, "P6/PLANCHE06Dauphins.wav");
    events[4] = new SoundFile(p, "P6/PLANCHE06Fousdebassan.wav");
    events[5] = new SoundFile(p, "P6/PLANCHE06Grossevague.wav");
    events[6] = new SoundFile(p, "P6/PLANCHE06Paquebot.wav");
    events[7] = new SoundFile(p, "P6/PLANCHE06Ploufaboiement.wav");
    events[8] = new SoundFile(p, "P6/PLANCHE06ploufgrognement.wav");
    events[9] = new SoundFile(p, "P6/MARINS.wav");
  }


  public void draw() {

    scoreTouched = 0;

    for (int i = 0; i< cols; i ++) {
      for (int j = 0; j< rows; j ++) {
        squares[i][j].draw();
        if (squares[i][j].checkMouseOver() != 0) {
          scoreTouched+= squares[i][j].checkMouseOver();
        }
      }
    }

    // As on page 1, only a change to a nonzero sum counts as movement; leaving the grid does not.
    if (lastScoreTouched != scoreTouched && scoreTouched > 0) {
      lastMove = millis();
      moving = true;
    }

    if (millis()-lastMove > delta && moving) {
      moving = false;
    }

    playBoat();


    // An event needs movement, the gap since the last event, and the current event to be silent.
    // The first gap is 3000 ms measured from time 0; later gaps are 10–15 s. Events play in fixed
    // order and wrap after the tenth.
    if (moving && (millis() - lastEvent > deltaEvent) && (!events[indexEvent].isPlaying())) {
      events[indexEvent].play();
      deltaEvent = PApplet.parseInt(random(10000, 15000));
      indexEvent ++;
      indexEvent %= events.length;

      lastEvent = millis();
    }
    lastScoreTouched = scoreTouched;
  }

  /**
   * Runs on the edges of moving: on the start edge the start sound plays and any stop sound is
   * cut; while moving the loop begins once the start sound has ended; on the stop edge the loop is
   * cut and the stop sound plays.
   */
  public void playBoat() {
    if (!lastStateMoving && moving ) {
      println("START");
      if (!start.isPlaying()) {
        start.play();
      }

      if (stop.isPlaying()) {
        stop.stop();
      }

      lastStateMoving = true;
    } else if (lastStateMoving && moving) {
      println("LOOP");
      if (!start.isPlaying() && !loop.isPlaying()) {
        loop.loop();
      }
      lastStateMoving = true;
    } else if (!moving && lastStateMoving) {
      if (loop.isPlaying()) {
        loop.stop();
      } 
      if (!stop.isPlaying()) {
        stop.play();
      }
      println("STOP");
      lastStateMoving = false;
    }
  }
}
/**
 * A square with an id that shades itself darker while hovered; ids must be nonzero because 0 from
 * checkMouseOver means no hover.
 */
class Square {


  float square_x;
  float square_y;
  float square_width;

  boolean mouseOver;

  int id;

  Square(float _x, float _y, float _width, int _id) {
    square_x = _x;
    square_y = _y;
    square_width = _width;
    id = _id;
  }

  /**
   * The shade comes from mouseOver as set by the last checkMouseOver call; pages draw before
   * checking, so the shading shows the previous frame's hover.
   */
  public void draw() {
   
    if (mouseOver) {
      fill(125);
    } else {
      fill(220);
    }
    stroke(255);
    strokeWeight(1);
    rect(square_x, square_y, square_width, square_width);
  }

  /**
   * Bounds are strict, so a pointer exactly on an edge counts as outside. Each call also updates
   * mouseOver for the next draw.
   */
  public int checkMouseOver() {
    if (mouseX > square_x && mouseX < square_x + square_width 
      && mouseY > square_y && mouseY < square_y + square_width) {
      mouseOver = true;
      return id;
    } else {
      mouseOver = false;
      return 0;
    }
  }
}

/**
 * Page layouts are computed from this size, for example page 1's ring radius and page 6's square
 * width.
 */
public void settings() {
  size(800, 800);
}

public static void main(String[] passedArgs) {
  // Presentation mode with the given window and stop colours; any command-line arguments are
  // appended after the sketch name.
  String[] appletArgs = {"--present", "--window-color=#4D4B4B", "--stop-color=#cccccc", "LDQR_Monitoring"};
  if (passedArgs != null) {
    PApplet.main(concat(appletArgs, passedArgs));
  } else {
    PApplet.main(appletArgs);
  }
}
}

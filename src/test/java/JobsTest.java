/*
 * JUnit scenarios that drive the whole game through Play. They cover the startup notice, splash
 * and title, the new-game countdown, flight physics, landing scores, crashes, time-outs, game over
 * and the best-score record. They also cover the in-game and title menus, saving and continuing,
 * the scrolling instructions and a pause from the emulator host. Each check reads message lines,
 * screen pixels, midlet fields or the record store after a counted number of frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class JobsTest {

    @Test
    public void startShowsNoticeSplashAndTitle() throws Exception {
        Play p = new Play("memory");
        // Until OK is chosen, the game waits on the information alert.
        assertEquals("Information", p.midlet.alert.getTitle());
        assertEquals("OK", p.midlet.okCommand.getLabel());
        // Record 1 holds the vibrate setting in its first byte and the sound setting in its
        // second; the menu tests below toggle each to 0.
        assertEquals("1,3", p.record(1)); // records created
        int[] gauge = new int[1];
        // Shifting right by 24 keeps the alpha byte of the gauge's top-left pixel, and 0xFF means
        // that pixel stays opaque.
        p.midlet.imgSpeedBar.getRGB(gauge, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF, gauge[0] >>> 24); // only black is made translucent
        p.midlet.commandAction(p.midlet.okCommand, p.midlet.alert);
        p.frames(1);
        assertEquals("[Sam, Rivers, , presents]", p.lines());
        // One frame after OK, the splash shows its red loading bar filled at (50, 155).
        assertEquals(0xFF0000, p.pixel(50, 155)); // the loading bar, full
        // 1 + 9 = 10 frames, as in Play.title, bring up the title menu.
        p.frames(9);
        assertEquals("[New game, Menu]", p.lines());
        assertEquals("Points: 0", p.midlet.canvas.title);
        assertEquals("Best: 0", p.midlet.canvas.subtitle);
    }

    @Test
    public void newGameCountsDownIntoPlay() {
        Play p = Play.title("memory");
        p.choose(1);
        assertEquals("[Stage 1, Lives left 3, Score 0]", p.lines());
        // The intro counts 3, 2, 1 at 20 frames per digit. The choose frame plus 20 shows 2, and
        // 40 more end the 60-frame intro on the stage's time.
        assertEquals("3", p.midlet.canvas.statusText);
        p.frames(20);
        assertEquals("2", p.midlet.canvas.statusText);
        p.frames(40);
        assertEquals("60", p.midlet.canvas.statusText); // the stage's time limit
        int y = p.midlet.balloonSprite.fixedY;
        p.frames(1);
        // A growing fixedY shows the balloon now falls, so play has started.
        assertTrue(p.midlet.balloonSprite.fixedY > y);
    }

    @Test
    public void flyingThrustGravityCeilingCameraAndGauge() throws Exception {
        Play p = Play.newGame();
        Lander b = p.midlet.balloonSprite;
        p.frames(1);
        // One frame of gravity alone gives velocityY 1; thrusting up then gives -1, and thrusting
        // right gives 3.
        assertEquals(1, b.velocityY);
        p.press(GameCanvas.UP);
        p.press(GameCanvas.RIGHT);
        p.frames(1);
        assertEquals(-1, b.velocityY);
        assertEquals(3, b.velocityX);
        p.release(GameCanvas.RIGHT);
        p.press(GameCanvas.LEFT);
        p.frames(1);
        // One frame of left cancels the 3 of rightward speed.
        assertEquals(0, b.velocityX);
        p.release(GameCanvas.LEFT);
        p.frames(40);
        // After 40 frames of thrust, the balloon is held at the canvas's ceiling y.
        assertEquals(p.midlet.canvas.balloonY, b.posY); // held at the ceiling
        // The camera keeps the balloon 88 px from the view's left edge, half of the 176 px width,
        // and stays at the top.
        assertEquals(b.posX - 88, p.midlet.cameraX);
        assertEquals(0, p.midlet.cameraY);
        // The gauge at (150, 20) is green while the speed still allows landing. Setting velocityX
        // to 250 turns it red after one frame.
        assertEquals(0x00FF00, p.pixel(150, 20)); // slow enough to land
        b.velocityX = 250;
        p.frames(1);
        assertEquals(0xFF0000, p.pixel(150, 20));
    }

    @Test
    public void landingScoresAndEntersNextStage() {
        Play p = Play.newGame();
        p.put(700, 148); // on the platform's centre
        p.frames(1);
        assertEquals(60 * 30, p.midlet.score); // 60 s x (10 + 10 centre bonus + 10 new game)
        // 1 + 66 frames after touchdown, the next stage's intro shows the carried score.
        p.frames(66);
        assertEquals("[Stage 2, Lives left 3, Score 1800]", p.lines());
    }

    @Test
    public void landingRules() {
        Play p = Play.newGame();
        p.midlet.score = 14990;
        // Here 60 x (10 + 5 + 10) = 1500 brings 14990 to 16490, past 15000, so a fourth life is
        // added.
        p.put(710, 148); // 10 px off centre: half the centre bonus
        p.frames(1);
        assertEquals(14990 + 60 * 25, p.midlet.score);
        assertEquals(4, p.midlet.livesLeft); // extra life past 15000

        p = Play.newGame();
        // Without the new-game bonus, the landing pays 60 x (10 + 10) = 1200.
        p.midlet.newGame = false;
        p.put(700, 148);
        p.frames(1);
        assertEquals(60 * 20, p.midlet.score);
        assertEquals(3, p.midlet.livesLeft);

        p = Play.newGame();
        p.put(700, 146);
        // Touching down at vertical speed 250 crashes instead: the balloon is gone and nothing is
        // scored.
        p.midlet.balloonSprite.velocityY = 250; // too fast
        p.frames(1);
        assertFalse(p.midlet.balloonSprite.active);
        assertEquals(0, p.midlet.score);
    }

    @Test
    public void crashLosesALifeAndRetries() {
        Play p = Play.newGame();
        p.put(480, 190); // into the ground
        p.frames(1);
        assertFalse(p.midlet.balloonSprite.active);
        assertNotNull(p.find(Particle.class));
        // The crash frame plus 31 more reach the retry intro with one life fewer. Its 60 frames
        // then put the balloon back in play.
        p.frames(31);
        assertEquals("[Stage 1, Lives left 2, Score 0]", p.lines());
        p.frames(60);
        assertTrue(p.midlet.balloonSprite.active);
        p.put(700, 230); // every anchor in the ground below the platform
        p.frames(1);
        assertEquals(3, p.midlet.sprites.size()); // one wreck, one explosion, one puff
        assertEquals(0, p.midlet.score);
        p.frames(31);
        assertEquals("[Stage 1, Lives left 1, Score 0]", p.lines());
    }

    @Test
    public void timeOverLosesALife() {
        Play p = Play.newGame();
        // With one second left, 20 frames (one countdown step) run the clock out.
        p.midlet.timeLeft = 1;
        p.frames(20);
        assertEquals("[Time, over!]", p.lines());
        // 66 frames after the message, the stage restarts with a life lost.
        p.frames(66);
        assertEquals("[Stage 1, Lives left 2, Score 0]", p.lines());
    }

    /** Crashes the last balloon with the given score: the game-over screen. */
    private static void crashLastLife(Play p, int score) {
        p.midlet.livesLeft = 1;
        p.midlet.score = score;
        p.put(480, 190);
        // The crash frame plus 31 frames, as in the crash test, reach the game-over screen.
        p.frames(32);
    }

    @Test
    public void gameOverSavesOnlyABeatenBest() throws Exception {
        Play p = Play.newGame();
        crashLastLife(p, 500);
        // 500 beats the starting best of 0, so it is flagged as a new best and, 80 frames later on
        // the title, stored in record 2.
        assertEquals("[GAME, OVER, , Score: 500, New best!]", p.lines());
        p.frames(80);
        assertEquals("[New game, Menu]", p.lines());
        assertEquals("500", p.record(2));

        p.choose(1);
        p.frames(60);
        crashLastLife(p, 100);
        // 100 does not beat 500, so there is no flag, and both bestScore and record 2 keep 500.
        assertEquals("[GAME, OVER, , Score: 100]", p.lines());
        p.frames(80);
        assertEquals(500, p.midlet.bestScore);
        assertEquals("500", p.record(2));
    }

    @Test
    public void lastStageEndsTheDemo() {
        Play p = Play.stage(10);
        p.put(700, 148);
        p.frames(1);
        // The last stage scores 90 x 20 = 1800. After 80 frames, game over follows with that score
        // as a new best.
        assertEquals("[End of, demo version., Score, 90 seconds, x 20, Total 1800]", p.lines());
        p.frames(80);
        assertEquals("[GAME, OVER, , Score: 1800, New best!]", p.lines());
    }

    @Test
    public void gameMenuStopsPlayAndSetsOptions() throws Exception {
        Play p = Play.newGame();
        Lander b = p.midlet.balloonSprite;
        // GAME_A opens the in-game menu. Five frames with the menu open leave fixedY unchanged, so
        // play is stopped.
        p.press(GameCanvas.GAME_A);
        p.frames(1);
        assertEquals("[Leave menu, Save game, Vibrate:on, Sounds: on, Leave game, Exit]", p.lines());
        int y = b.fixedY;
        p.frames(5);
        assertEquals(y, b.fixedY);
        // Each toggle is written to record 1 at once: Vibrate clears the first byte and Sounds
        // clears the second.
        p.choose(3);
        assertEquals("0,1", p.record(1));
        p.choose(4);
        assertEquals("0,0", p.record(1));
        // Save game writes record 3 and replaces the second line with a confirmation.
        p.choose(2);
        assertEquals("1", p.record(3));
        assertEquals("Game saved", p.midlet.canvas.messages.elementAt(1));
        // Leave menu resumes play, which shows in the balloon falling again.
        p.choose(1);
        p.frames(1);
        assertTrue(b.fixedY > y);
        p.press(GameCanvas.GAME_A);
        p.frames(1);
        p.choose(5); // leave game
        assertTrue(p.lines().startsWith("[GAME, OVER"));

        p = Play.newGame();
        p.press(GameCanvas.GAME_A);
        p.frames(1);
        // Exit destroys the MIDlet, so the emulator no longer reports it as current.
        p.choose(6);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void continueASavedGameAfterARestart() throws Exception {
        // A file record store outlives this Play, unlike the memory store the other tests use, so
        // a second start can find the save.
        Play p = Play.title("file");
        p.choose(1);
        p.frames(60);
        p.put(700, 148);
        // 1 landing frame + 66 to the next intro + 60 of intro = 127, so stage 2 is in play when
        // the game is saved.
        p.frames(127); // landed: stage 2 in play
        p.press(GameCanvas.GAME_A);
        p.frames(1);
        p.choose(2);
        p = Play.title("file");
        // With a save present, the title gains Continue. Continue restores stage, lives and score
        // and marks the game as not new.
        assertEquals("[New game, Menu, Continue]", p.lines());
        p.choose(3);
        assertEquals("[Stage 2, Lives left 3, Score 1800]", p.lines());
        assertFalse(p.midlet.newGame);
    }

    @Test
    public void optionsMenuTogglesDeletesAndExits() throws Exception {
        Play p = Play.title("memory");
        // Both best fields are set to 900 so that deleting the record has something to clear.
        p.midlet.savedBest = p.midlet.bestScore = 900;
        p.choose(2);
        assertEquals("[Leave menu, Instructions, Vibrate:on, Sounds:on, Del. record, Exit]", p.lines());
        p.choose(3);
        assertEquals("0,1", p.record(1));
        assertEquals("900", p.record(2));
        p.choose(4);
        assertEquals("0,0", p.record(1));
        // Del. record writes 0 to record 2 and shows a confirmation on the fifth line.
        p.choose(5);
        assertEquals("0", p.record(2));
        assertEquals("Deleted", p.midlet.canvas.messages.elementAt(4));
        p.choose(1);
        assertEquals("[New game, Menu]", p.lines());
        // Reopening the menu shows the vibrate setting chosen before.
        p.choose(2);
        assertEquals("Vibrate:off", p.midlet.canvas.messages.elementAt(2));
        p.choose(6);
        assertNotSame(p.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void instructionsScrollWithinBoundsAndFireGoesBack() {
        Play p = Play.title("memory");
        p.choose(2);
        // Menu, then Instructions, shows the scrolling help text.
        p.choose(2);
        assertTrue(p.lines().contains(", In-game menu: 1,"));
        // Up cannot scroll past the start, so animY stays at 39.
        p.press(GameCanvas.UP);
        p.frames(5);
        assertEquals(39, p.midlet.animY);
        p.release(GameCanvas.UP);
        p.press(GameCanvas.DOWN);
        p.frames(1000);
        // Down stops when the last line reaches the top offset, at 11 px per line. With 20 lines
        // that is 39 - 19 x 11 = -170.
        assertEquals(39 - (p.midlet.canvas.messages.size() - 1) * 11, p.midlet.animY);
        p.release(GameCanvas.DOWN);
        // FIRE returns to the options menu.
        p.press(GameCanvas.FIRE);
        p.frames(1);
        assertTrue(p.lines().startsWith("[Leave menu, Instructions,"));
        // lines that end, or end the text, at the panel's width
        p.midlet.canvas.wrapText("Keep an eye on spee\nKeep an eye on speed", 0, true, 140);
        // The first line reaches the width before its newline and is kept whole; the second wraps
        // before its last word.
        assertEquals("[Keep an eye on spee, Keep an eye on, speed]", p.lines());
    }

    @Test
    public void pauseFromTheHostStopsPlay() throws Exception {
        Play p = Play.newGame();
        MIDletAccess host = MIDletBridge.getMIDletAccess(p.midlet);
        // Calls the MIDlet's pauseApp the way the host would. The next 40 frames change neither
        // fixedY nor the 60 s on the clock.
        host.pauseApp();
        int y = p.midlet.balloonSprite.fixedY;
        p.frames(40);
        assertEquals(y, p.midlet.balloonSprite.fixedY);
        assertEquals(60, p.midlet.timeLeft);
        // startApp resumes play within one frame.
        host.startApp();
        p.frames(1);
        assertTrue(p.midlet.balloonSprite.fixedY > y);
    }
}

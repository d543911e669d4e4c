import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts Balloon Pilot in MicroEmulator's Headless host, in-process, and plays it frame by frame.
 */
public final class Play {

    // startApp writes the menu key into the static messages; a phone starts each MIDlet in a new VM
    private static final String[] MESSAGES = VisualMidlet.messages.clone();

    public final VisualMidlet midlet;

    public Play(String rms) {
        // Restored before every start, so each Play sees the messages as first loaded.
        System.arraycopy(MESSAGES, 0, VisualMidlet.messages, 0, MESSAGES.length);
        // Runs the MIDlet in this VM. A "file" store keeps records from one Play to the next,
        // which the restart test relies on. Each "memory" test starts from fresh records.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "VisualMidlet"});
        midlet = (VisualMidlet) MIDletBridge.getCurrentMIDlet();
        // The game's own timer is stopped, so only frames() runs a frame.
        midlet.timer.cancel();
        // The game schedules each stage's task here; the test runs midlet.task itself, one frame a call
        midlet.timer = new Timer() {
            public void schedule(TimerTask task, long delay, long period) {
            }
        };
    }

    /** Starts the game, answers the notice with OK and waits out the splash: the title. */
    public static Play title(String rms) {
        Play play = new Play(rms);
        play.midlet.commandAction(play.midlet.okCommand, play.midlet.alert);
        play.frames(10);
        return play;
    }

    /** The title's New game, then the 3-2-1 intro: stage 1 in play. */
    public static Play newGame() {
        Play play = title("memory");
        play.choose(1);
        play.frames(60);
        return play;
    }

    /** Stage n in play, entered as the game enters the next stage after a landing. */
    public static Play stage(int n) {
        // Clears the sprites and resets lives before the intro, so no sprite from the title stays,
        // then waits out the 60-frame intro.
        Play play = title("memory");
        play.midlet.sprites.removeAllElements();
        play.midlet.stageNumber = n;
        play.midlet.livesLeft = 3;
        play.midlet.enterIntroStage();
        play.frames(60);
        return play;
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            midlet.task.run();
        }
    }

    public void press(int action) {
        midlet.canvas.keyPressed(midlet.canvas.getKeyCode(action));
    }

    public void release(int action) {
        midlet.canvas.keyReleased(midlet.canvas.getKeyCode(action));
    }

    /** Moves the menu cursor down to option n and fires. */
    public void choose(int n) {
        // If DOWN never brings the cursor to n, this loop does not end.
        while (midlet.menuCursor != n) {
            press(GameCanvas.DOWN);
            frames(1);
        }
        press(GameCanvas.FIRE);
        frames(1);
    }

    /** Puts the balloon's centre at world pixel (x, y), at rest. */
    public void put(int x, int y) {
        // Positions are in hundredths of a pixel.
        midlet.balloonSprite.setPosition(x * 100, y * 100);
        midlet.balloonSprite.velocityX = 0;
        midlet.balloonSprite.velocityY = 0;
    }

    public String lines() {
        return midlet.canvas.messages.toString();
    }

    public String record(int id) throws Exception {
        // The name must match the store the game writes.
        RecordStore rs = RecordStore.openRecordStore("mdcBalloonPilot 1.0.1", false);
        byte[] b = rs.getRecord(id);
        rs.closeRecordStore();
        // Record 1 is shown as two signed bytes. Other records are decoded as text in the platform
        // charset.
        return (id == 1) ? b[0] + "," + b[1] : new String(b);
    }

    /** The colour on screen at (x, y) of the 176x200 play area. */
    public int pixel(int x, int y) throws Exception {
        // Reads the canvas's private back buffer. The 176x200 area is centred in it: on a 240 px
        // wide canvas, x is offset by 32.
        Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] rgb = new int[1];
        ((Image) buffer.get(midlet.canvas)).getRGB(rgb, 0, 1, x + (midlet.canvas.getWidth() - 176) / 2,
                y + (midlet.canvas.getHeight() - 200) / 2, 1, 1);
        // Drops the alpha byte.
        return rgb[0] & 0xffffff;
    }

    /** Plays until a sprite of the class appears (at most 200 frames) and returns it. */
    public Object spawn(Class type) {
        // Returns null if no such sprite appears within 200 frames.
        for (int i = 0; i < 200 && find(type) == null; i++) {
            frames(1);
        }
        return find(type);
    }

    /** The first sprite of the class, or null. */
    public Object find(Class type) {
        for (int i = 0; i < midlet.sprites.size(); i++) {
            if (type.isInstance(midlet.sprites.elementAt(i))) {
                return midlet.sprites.elementAt(i);
            }
        }
        return null;
    }
}

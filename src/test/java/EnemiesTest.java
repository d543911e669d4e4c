/*
 * JUnit checks for each kind of enemy. Each test starts a stage through Play and places the
 * balloon either in an enemy's reach or out of its way. Frames then run until the balloon is
 * destroyed and a life lost, or until a projectile leaves the sprite list with a splash. The
 * bouncer tests remove one of the stage's two bouncers so the other can be tested alone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.GameCanvas;

import org.junit.Test;

public class EnemiesTest {

    /** Plays until the balloon is destroyed (at most the given frames), then until the life is lost. */
    private static void assertDestroys(Play p, int frames) {
        // The loop stops as soon as the balloon is gone, so frames is only an upper bound.
        for (int i = 0; i < frames && p.midlet.balloonSprite.active; i++) {
            p.frames(1);
        }
        assertFalse(p.midlet.balloonSprite.active);
        // 31 more frames let the crash play out before lives drop from the 3 that Play.stage sets
        // to 2.
        p.frames(31);
        assertEquals(2, p.midlet.livesLeft);
    }

    /** Plays until the sprite leaves (at most 200 frames). */
    private static void playOut(Play p, Object sprite) {
        for (int i = 0; i < 200 && p.midlet.sprites.contains(sprite); i++) {
            p.frames(1);
        }
        assertFalse(p.midlet.sprites.contains(sprite));
        assertNotNull(p.find(Particle.class)); // the splash
    }

    private static Bouncer bouncer(Play p, boolean shooting) {
        for (int i = 0; i < p.midlet.sprites.size(); i++) {
            Object s = p.midlet.sprites.elementAt(i);
            // hasRange tells the shooting bouncer from the other one. The method returns null when
            // no bouncer matches.
            if (s instanceof Bouncer && ((Bouncer) s).hasRange == shooting) {
                return (Bouncer) s;
            }
        }
        return null;
    }

    @Test
    public void birdsMissileDestroysTheBalloon() {
        Play p = Play.stage(4);
        Missile m = (Missile) p.spawn(Missile.class);
        // The balloon waits 30 px left of the missile, at its height, to be hit within 20 frames.
        p.put(m.posX - 30, m.posY);
        assertDestroys(p, 20);
    }

    @Test
    public void missileEndsAtItsBirdsLimit() {
        Play p = Play.stage(4);
        p.press(GameCanvas.UP); // wait at the ceiling, out of its way
        Missile m = (Missile) p.spawn(Missile.class);
        playOut(p, m);
        // The missile's final x, allowing 3 px either way, matches its bird's limit converted from
        // hundredths of a pixel.
        assertEquals(m.launcher.limit / 100, m.posX, 3);
        assertTrue(p.midlet.balloonSprite.active);
    }

    @Test
    public void turretsMeteorDestroysTheBalloon() {
        Play p = Play.stage(6);
        Meteor m = (Meteor) p.spawn(Meteor.class);
        // Places the balloon 40 px below the falling meteor, in its path.
        p.put(m.posX + 2, m.posY + 40);
        assertDestroys(p, 30);
    }

    @Test
    public void meteorSplashesOnRock() {
        Play p = Play.stage(6);
        p.press(GameCanvas.UP);
        Meteor m = (Meteor) p.spawn(Meteor.class);
        playOut(p, m);
        assertTrue(m.posY >= 200); // the ground
        assertTrue(p.midlet.balloonSprite.active);
    }

    @Test
    public void droneDestroysTheBalloon() {
        Play p = Play.stage(7);
        Drone d = (Drone) p.find(Drone.class);
        p.put(d.posX + 10, d.posY + 10);
        assertDestroys(p, 5);
    }

    @Test
    public void ghostDestroysTheBalloon() {
        Play p = Play.stage(5);
        Ghost g = (Ghost) p.find(Ghost.class);
        // posX, posY is the ghost's centre, so the balloon starts right on top of it.
        p.put(g.posX, g.posY);
        assertDestroys(p, 5);
    }

    @Test
    public void lightningDestroysOnlyWhileOn() {
        Play p = Play.stage(8);
        Lightning l = (Lightning) p.find(Lightning.class);
        // One frame makes on reflect the timer, then up to 40 more frames run until the bolt is
        // off.
        p.frames(1);
        for (int i = 0; i < 40 && l.on; i++) {
            p.frames(1);
        }
        p.put(l.posX, 100);
        // Five frames inside the switched-off bolt leave the balloon whole. It is popped once the
        // bolt comes back on.
        p.frames(5);
        assertTrue(p.midlet.balloonSprite.active);
        assertDestroys(p, 40);
    }

    @Test
    public void bouncersTrailPopsTheBalloonBelowIt() {
        Play p = Play.stage(9);
        // Only the non-shooting bouncer stays, so its trail alone must pop the balloon.
        p.midlet.sprites.removeElement(bouncer(p, true));
        assertDestroys(p, 120);
    }

    @Test
    public void shootingBouncerClearsItsBlockAfterFiveHits() {
        Play p = Play.stage(9);
        Bouncer b = bouncer(p, true);
        p.midlet.sprites.removeElement(bouncer(p, false));
        for (int i = 0; i < 600 && b.hits < 5; i++) {
            // Hover over the block while it comes and waits, then get out from under its shots
            p.put((b.state == b.shootState) ? 480 : 700, 80);
            p.frames(1);
        }
        // After five hits, the block's map cell holds 9.
        assertEquals(9, p.midlet.stageMap[7][3]);
        assertTrue(p.midlet.balloonSprite.active);
    }
}

/*
 * An enemy that loops through four waypoints, each the centre of a 40 px map cell. Each frame it
 * moves up to speed pixels per axis, and it pops the balloon within 16 px of its centre. update
 * also advances the timer that draw uses to cycle three images, which are drawn centred on posX,
 * posY.
 */
import javax.microedition.lcdui.Image;

public final class Ghost
        extends GameObject {

    public int[][] points;
    public int next;
    public int speed;
    public int timer;
    public Image[] pictures;

    public Ghost(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        points = new int[4][2];
        for (int i = 0; i < 4; i++) {
            points[i][0] = attributes[2 * i] * 40 + midlet.mapCols * 40 + 20;
            points[i][1] = attributes[2 * i + 1] * 40 + 20;
        }
        speed = attributes[8];
        posX = points[0][0];
        posY = points[0][1];
        next = 1;
        pictures = new Image[]{midlet.imgGhostLow, midlet.imgGhostMid, midlet.imgGhostHigh};
    }

    /**
     * Moves from toward to by at most speed, without overshooting. From 10 to 25 at speed 4 gives
     * 14, and from 23 gives 25 rather than 27. When from equals to, the value stays put.
     */
    private static int step(int from, int to, int speed) {
        return (to > from) ? Math.min(from + speed, to) : Math.max(from - speed, to);
    }

    public final void update() {
        timer++;
        posX = step(posX, points[next][0], speed);
        posY = step(posY, points[next][1], speed);
        // The target advances only after both axes arrive, wrapping from 3 back to 0. A speed of 0
        // leaves the ghost at its first point.
        if (posX == points[next][0] && posY == points[next][1]) {
            next = (next + 1) % 4;
        }
        if (midlet.balloonSprite.active) {
            int dx = posX - midlet.balloonSprite.posX;
            int dy = posY - midlet.balloonSprite.posY;
            if (((dx * dx) + (dy * dy)) < (16 * 16)) {
                midlet.balloonSprite.explode();
            }
        }
    }

    public final void draw() {
        // Frames 0-4 show the low image, 5-9 the middle one and 10-14 the high one, then the cycle
        // repeats.
        Image picture = pictures[(timer / 5) % 3];
        int x = posX - picture.getWidth() / 2;
        int y = posY - picture.getHeight() / 2;
        if (x > midlet.cameraX - picture.getWidth() && x < midlet.cameraX + 176
                && y > midlet.cameraY - picture.getHeight() && y < midlet.cameraY + 200) {
            painter.drawImage(picture, x - midlet.cameraX, y - midlet.cameraY, 20);
        }
    }
}

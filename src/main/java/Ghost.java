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
        tileX = points[0][0];
        tileY = points[0][1];
        next = 1;
        pictures = new Image[]{midlet.imgGhostLow, midlet.imgGhostMid, midlet.imgGhostHigh};
    }

    private static int step(int from, int to, int speed) {
        return (to > from) ? Math.min(from + speed, to) : Math.max(from - speed, to);
    }

    public final void update() {
        timer++;
        tileX = step(tileX, points[next][0], speed);
        tileY = step(tileY, points[next][1], speed);
        if (tileX == points[next][0] && tileY == points[next][1]) {
            next = (next + 1) % 4;
        }
        if (midlet.balloonSprite.active) {
            int dx = tileX - midlet.balloonSprite.tileX;
            int dy = tileY - midlet.balloonSprite.tileY;
            if (((dx * dx) + (dy * dy)) < (16 * 16)) {
                midlet.balloonSprite.explode();
            }
        }
    }

    public final void draw() {
        Image picture = pictures[(timer / 5) % 3];
        int x = tileX - picture.getWidth() / 2;
        int y = tileY - picture.getHeight() / 2;
        if (x > midlet.hudX - picture.getWidth() && x < midlet.hudX + 176
                && y > midlet.hudY - picture.getHeight() && y < midlet.hudY + 200) {
            painter.drawImage(picture, x - midlet.hudX, y - midlet.hudY, 20);
        }
    }
}

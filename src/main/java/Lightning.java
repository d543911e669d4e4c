/**
 * A vertical bolt hanging from the top of a map cell's centre column, length cells long, that
 * switches on and off with a fixed period; the starting timer sets its phase. While it is on, it
 * pops a balloon within 12 px of its column and between its top and bottom ends. draw renders it
 * as a yellow zigzag.
 */
public final class Lightning
        extends GameObject {

    public int length;
    public int period;
    public int timer;
    public boolean on;

    public Lightning(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        posX = attributes[0] * 40 + midlet.mapCols * 40 + 20;
        posY = attributes[1] * 40;
        length = attributes[2] * 40;
        period = attributes[3];
        timer = attributes[4];
    }

    public final void update() {
        timer++;
        // On for the first half of each period
        on = (timer % period) < (period / 2);
        if (on && midlet.balloonSprite.active) {
            int dx = midlet.balloonSprite.posX - posX;
            int y = midlet.balloonSprite.posY;
            if ((dx * dx) < (12 * 12) && y >= posY && y <= posY + length) {
                midlet.balloonSprite.explode();
            }
        }
    }

    public final void draw() {
        if (on && posX > midlet.cameraX && posX < midlet.cameraX + 176) {
            painter.setColor(0xffff00);
            int x = posX - midlet.cameraX;
            int y = posY - midlet.cameraY;
            // Each 10 px step is one segment, slanting from x-3 to x+3 on even steps and back on
            // odd ones.
            for (int i = 0; i < length; i += 10) {
                painter.drawLine(x + ((i / 10) % 2) * 6 - 3, y + i, x - ((i / 10) % 2) * 6 + 3, y + i + 10);
            }
        }
    }
}

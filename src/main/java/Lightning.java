public final class Lightning
        extends GameObject {

    public int length;
    public int period;
    public int timer;
    public boolean on;

    public Lightning(VisualMidlet m, Painter g, int[] attributes) {
        super(m, g);
        tileX = attributes[0] * 40 + midlet.mapCols * 40 + 20;
        tileY = attributes[1] * 40;
        length = attributes[2] * 40;
        period = attributes[3];
        timer = attributes[4];
    }

    public final void update() {
        timer++;
        // On for the first half of each period
        on = (timer % period) < (period / 2);
        if (on && midlet.balloonSprite.active) {
            int dx = midlet.balloonSprite.tileX - tileX;
            int y = midlet.balloonSprite.tileY;
            if ((dx * dx) < (12 * 12) && y >= tileY && y <= tileY + length) {
                midlet.balloonSprite.explode();
            }
        }
    }

    public final void draw() {
        if (on && tileX > midlet.hudX && tileX < midlet.hudX + 176) {
            painter.setColor(0xffff00);
            int x = tileX - midlet.hudX;
            int y = tileY - midlet.hudY;
            for (int i = 0; i < length; i += 10) {
                painter.drawLine(x + ((i / 10) % 2) * 6 - 3, y + i, x - ((i / 10) % 2) * 6 + 3, y + i + 10);
            }
        }
    }
}

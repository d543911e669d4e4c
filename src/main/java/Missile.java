public final class Missile
        extends GameObject {

    public Bird launcher;

    public Missile(VisualMidlet m, Painter g) {
        super(m, g);
    }

    public final void update() {
        fixedX += launcher.speedX;
        fixedY += launcher.speedY;
        if (launcher.direction * fixedX > launcher.direction * launcher.limit) {
            midlet.sprites.removeElement(this);
            Particle sprite;
            midlet.sprites.addElement(sprite = new Particle(midlet, painter, Particle.BONUS));
            sprite.tileX = tileX - 20;
            sprite.tileY = tileY - 20;
        }
        tileX = fixedX / 100;
        tileY = fixedY / 100;
        if (midlet.balloonSprite.active) {
            int dx = tileX - midlet.balloonSprite.tileX;
            int dy = tileY - midlet.balloonSprite.tileY;
            int ay = dy - midlet.balloonSprite.anchors[2][1];
            if ((((dx * dx) + (dy * dy)) > (18 * 18)) && (((dx * dx) + (ay * ay)) > (5 * 5))) {
                return;
            }
            midlet.balloonSprite.explode();
        }
    }

    public final void draw() {
        if (tileX > midlet.hudX - 40) {
            if (tileX < midlet.hudX + 176) {
                if (tileY > midlet.hudY - 40) {
                    if (tileY < midlet.hudY + 200) {
                        painter.drawImage(midlet.imgMissile, tileX - launcher.offset - midlet.hudX, tileY - launcher.offset - midlet.hudY, 20);
                    }
                }
            }
        }
    }
}

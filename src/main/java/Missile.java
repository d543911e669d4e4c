/**
 * Projectile whose velocity, travel limit and draw offset come from its launching Bird. It moves
 * in hundredths of a pixel, turns into a splash once past the limit, and blows up the lander when
 * close.
 */
public final class Missile
        extends GameObject {

    public Bird launcher;

    public Missile(VisualMidlet m, Painter g) {
        super(m, g);
    }

    public final void update() {
        fixedX += launcher.speedX;
        fixedY += launcher.speedY;
        // Multiplying by direction lets one test serve both headings: direction -1, limit 5000 and
        // fixedX 4900 give -4900 > -5000, so it is past.
        if (launcher.direction * fixedX > launcher.direction * launcher.limit) {
            midlet.sprites.removeElement(this);
            Particle sprite;
            midlet.sprites.addElement(sprite = new Particle(midlet, painter, Particle.BONUS));
            // Uses posX from before this move, because posX is recomputed below.
            sprite.posX = posX - 20;
            sprite.posY = posY - 20;
        }
        posX = fixedX / 100;
        posY = fixedY / 100;
        if (midlet.balloonSprite.active) {
            int dx = posX - midlet.balloonSprite.posX;
            int dy = posY - midlet.balloonSprite.posY;
            int ay = dy - midlet.balloonSprite.anchors[2][1];
            // A hit is within 18 pixels of the lander's center or within 5 of its bottom anchor
            // point.
            if ((((dx * dx) + (dy * dy)) > (18 * 18)) && (((dx * dx) + (ay * ay)) > (5 * 5))) {
                return;
            }
            midlet.balloonSprite.explode();
        }
    }

    public final void draw() {
        if (posX > midlet.cameraX - 40) {
            if (posX < midlet.cameraX + 176) {
                if (posY > midlet.cameraY - 40) {
                    if (posY < midlet.cameraY + 200) {
                        painter.drawImage(midlet.imgMissile, posX - launcher.offset - midlet.cameraX, posY - launcher.offset - midlet.cameraY, 20);
                    }
                }
            }
        }
    }
}

/**
 * Player craft. Update applies gravity and key thrust in hundredths of a pixel, keeps the camera
 * on the craft, tests four edge points against terrain and checks for a landing on the goal. The
 * craft is always drawn at the same screen spot while the world scrolls. A crash, a hard landing
 * or a hit from another object calls explode, which swaps the craft for a Wreck and a fatal
 * explosion.
 */
public final class Lander
        extends GameObject {

    public int baseX;
    public int baseY;
    public int minY;
    /**
     * Offsets from the center to the top, left, bottom and right edges, each one pixel inside the
     * image.
     */
    public int[][] anchors;
    public int velocityX;
    public int velocityY;
    public boolean active;

    public Lander(VisualMidlet m, Painter g) {
        super(m, g);
        baseX = 88 - (midlet.imgBalloon.getWidth() / 2);
        // Upper limit for fixedY, in hundredths of a pixel.
        minY = midlet.canvas.balloonY * 100;
        baseY = 50;
        anchors = new int[4][2];
        anchors[0][0] = 0;
        anchors[0][1] = -((midlet.imgBalloon.getHeight() / 2) - 1);
        anchors[1][0] = -((midlet.imgBalloon.getWidth() / 2) - 1);
        anchors[1][1] = 0;
        anchors[2][0] = 0;
        anchors[2][1] = (midlet.imgBalloon.getHeight() / 2) - 1;
        anchors[3][0] = (midlet.imgBalloon.getWidth() / 2) - 1;
        anchors[3][1] = 0;
        active = true;
    }

    /**
     * Starts the crash sequence, then adds a second explosion at the anchor that touched; both use
     * screen coordinates.
     */
    private void emitPuff(int index) {
        explode();
        Particle puff;
        midlet.sprites.addElement(puff = new Particle(midlet, painter, Particle.EXPLOSION));
        puff.fixedX = baseX + anchors[index][0];
        puff.fixedY = baseY + anchors[index][1];
    }

    public final void explode() {
        midlet.startExplosionMusic();
        
        midlet.wreckSprite = new Wreck(midlet, painter);
        midlet.wreckSprite.fixedX = fixedX;
        midlet.wreckSprite.fixedY = fixedY;
        midlet.sprites.addElement(midlet.wreckSprite);
        // Leaving the sprite list stops further updates, and active false blocks repeat crashes in
        // the current anchor loop.
        midlet.sprites.removeElement(this);
        active = false;
        
        Particle explosion;
        midlet.sprites.addElement(explosion = new Particle(midlet, painter, Particle.EXPLOSION));
        explosion.fixedX = baseX;
        explosion.fixedY = baseY;
        explosion.fatal = true;
       
        if (midlet.vibrateOn) {
            // Vibrates for 400 ms.
            midlet.display.vibrate(400);
        }
    }

    public final void update() {
        // Gravity adds 1 per update, so holding up nets -2.
        velocityY++;
        // The camera uses the position from the previous update and keeps the craft 88 pixels,
        // half the play width, from the left edge.
        midlet.cameraX = posX - 88;
        midlet.cameraY = posY - midlet.canvas.balloonY;
        if (midlet.keyUp) {
            velocityY -= 3;
        }
        if (midlet.keyLeft) {
            velocityX -= 3;
        }
        if (midlet.keyRight) {
            velocityX += 3;
        }
        fixedX += velocityX;
        fixedY += velocityY;
        if (fixedY < minY) {
            fixedY = minY;
            velocityY = 0;
        }
        posX = fixedX / 100;
        posY = fixedY / 100;
        for (int i = 0; i < 4; i++) {
            if (active && midlet.crash(posX + anchors[i][0], posY + anchors[i][1])) {
                emitPuff(i);
            }
        }
        if (active && (posY + anchors[2][1]) >= midlet.goalY) {
            // A squared offset under 400 means within 19 pixels of goalX.
            if (((posX - midlet.goalX) * (posX - midlet.goalX)) < 400) {
                if (((velocityX * velocityX) <= VisualMidlet.maxSpeedSquared)
                        && ((velocityY * velocityY) <= VisualMidlet.maxSpeedSquared)) {
                    // Score rises as the craft lands closer to goalX. Being 5 pixels off gives 10
                    // + 150 / 20 = 17, or 27 in a new game.
                    midlet.scorePerSecond = 10 + (10 * (20 - Math.abs(posX - midlet.goalX)) / 20)
                            + (midlet.newGame ? 10 : 0);
                    midlet.exitPlayStage(0);
                } else {
                    // Touching down too fast crashes at the bottom anchor.
                    emitPuff(2);
                }
            }
        }
    }

    public final void draw() {
        painter.drawImage(midlet.imgBalloon, baseX, baseY, 20);
    }
}

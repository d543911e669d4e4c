/**
 * Explosion particle behavior, drawn at fixed screen coordinates with no camera shift. Update ages
 * it, removes the wreck sprite at age 15 and, when fatal, shakes the camera. Draw shows five
 * frames, then at age 30 removes the particle and, when fatal, ends the play stage.
 */
public final class ExplosionEffect
        extends Effect {

    private final Particle owner;

    public ExplosionEffect(Particle owner) {
        super(owner);
        this.owner = owner;
    }

    public final void update() {
        owner.age++;
        if (owner.age == 15) {
            if (owner.midlet.wreckSprite != null) {
                owner.midlet.sprites.removeElement(owner.midlet.wreckSprite);
                owner.midlet.wreckSprite = null;
            }
        }
        if (owner.fatal) {
            owner.midlet.cameraX += owner.drift;
            // Negating drift makes the camera move +3, then -3, on alternate updates.
            owner.drift *= -1;
        }
    }

    public final void draw() {
        if (owner.age <= 24) {
            owner.painter.drawImage(owner.midlet.imgExplosion[owner.age / 5], owner.fixedX, owner.fixedY, 20);
        }
        // Removal and the stage exit happen in draw, so they wait for the next draw after age
        // reaches 30.
        if (owner.age == 30) {
            owner.midlet.sprites.removeElement(owner);
            if (owner.fatal) {
                owner.midlet.exitPlayStage(1);
            }
        }
    }
}

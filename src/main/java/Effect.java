/**
 * Abstract behavior that a Particle hands its update and draw calls to.
 */
public abstract class Effect {

    public Effect(Particle owner) {
    }

    public abstract void update();

    public abstract void draw();
}

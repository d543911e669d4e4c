/**
 * Abstract class with one update method; its constructor takes a Renderer and keeps nothing.
 */
public abstract class
        Renderable {

    public Renderable(Renderer owner) {
    }

    public abstract void update();
}

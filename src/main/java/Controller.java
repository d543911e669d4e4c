/**
 * Abstract per-update behavior; the constructor takes a Bird but keeps nothing.
 */
public abstract class Controller {

    public Controller(Bird owner) {
    }

    public abstract void update();
}

/**
 * Abstract class with one update method; its constructor takes an Updater and keeps nothing.
 */
public abstract class
        Updatable {

    public Updatable(Updater owner) {
    }

    public abstract void update();
}

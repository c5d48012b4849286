package unnamed;

/**
 * Something that can be paused and resumed.
 */
public interface Toggleable {

    /**
     * Sets whether this is paused.
     *
     * @param paused true to pause.
     */
    void setPaused(boolean paused);

    /**
     * Resumes.
     */
    void resume();
}

package unnamed;

/**
 * Told when a Carousel's selection moves.
 */
public interface Toggleable {

    /**
     * The selection moved to another item.
     *
     * @param instant true when the move is made at once, without sliding.
     */
    void onSelectionMoved(boolean instant);

    /**
     * Resumes.
     */
    void resume();
}

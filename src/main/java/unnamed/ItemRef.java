package unnamed;

/**
 * Plain holder pairing a BitmapFont with an index. Neither field is checked.
 */
public final class ItemRef
{
    public BitmapFont item;
    public int index;
}

package unnamed;

/**
 * Plain holder pairing a BitmapFont with an RGB colour. Neither field is checked.
 */
public final class ItemRef
{
    public BitmapFont font;
    public int color;
}

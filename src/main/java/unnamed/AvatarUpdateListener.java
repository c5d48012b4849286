package unnamed;

/**
 * Listener slot ThemeManager keeps for theme changes; nothing implements it yet.
 */
public interface AvatarUpdateListener {
}

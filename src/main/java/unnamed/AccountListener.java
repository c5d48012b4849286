package unnamed;

/**
 * Receives the signed-in user's account each time its status is read.
 */
public interface AccountListener {
    void applyContent(UserProfile account);
}

package unnamed;

/**
 * Told by the sign-in page what the user asked for: a sign-in with name and password, or one with
 * the saved session.
 */
public interface Notifiable {
    void onSignIn(String user, String pass, boolean direct, boolean termsNeeded);

    void onSessionSignIn();
}

package unnamed;

/**
 * OAuth credentials: the consumer and the token with its secret. A non-empty title is sent in
 * place of the token.
 */
public final class ContactEntry {
    public ContactRecord consumer;
    public String title = "";
    public String token = "";
    public String tokenSecret = "";

    public ContactEntry(ContactRecord consumer) {
        this.consumer = consumer;
    }
}

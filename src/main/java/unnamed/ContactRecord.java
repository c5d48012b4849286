/*
 * Holds the signature method name and the consumer key and secret that a ContactEntry pairs with
 * its token.
 */
package unnamed;

/**
 * OAuth consumer settings.
 */
public final class ContactRecord {
    public String signatureMethod;
    public String consumerKey;
    public String consumerSecret;

    public ContactRecord(String signatureMethod, String consumerKey, String consumerSecret) {
        this.signatureMethod = signatureMethod;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}

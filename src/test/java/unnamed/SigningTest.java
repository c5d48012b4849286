/*
 * Checks OAuthSigner.signRequest by recomputing the signature with javax.crypto. The key is the
 * consumer secret and token secret joined by "&". The base string is the method, the URL without
 * its query and the parameters sorted by name, each part percent-encoded with UrlCodec. The signed
 * URL's query is parsed back, and the signature is removed before the remaining parameters are
 * rebuilt. A second test signs the same request twice in quick succession and requires different
 * oauth_nonce values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** OAuth signing: HMAC-SHA1 in Base64 over method, URL and the parameters sorted by name. */
public class SigningTest {
    @Test
    public void signatureIsHmacSha1OfTheSortedParameters() throws Exception {
        ContactEntry c = new ContactEntry(new ContactRecord("HMAC-SHA1", "key", "secret"));
        c.token = "tok";
        c.tokenSecret = "ts";
        Hashtable given = new Hashtable();
        given.put("b", "c d");
        Hashtable q = UrlCodec.parseQuery(OAuthSigner.signRequest(c, "GET", "http://x.example/v1/users/1/status?zz=2&a=x+y", given));
        // Removed first, because the signature is not one of the parameters it covers.
        String signature = (String) q.remove("oauth_signature");
        StringBuffer params = new StringBuffer();
        // A TreeMap orders the names, for example a before b before oauth_… before zz, matching
        // the sorted order the signature uses.
        for (Iterator i = new TreeMap(q).keySet().iterator(); i.hasNext();) {
            String k = (String) i.next();
            params.append(params.length() > 0 ? "&" : "").append(UrlCodec.encode(k)).append('=').append(UrlCodec.encode((String) q.get(k)));
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is "secret&ts": the consumer secret from the ContactRecord, then "&", then
        // the token secret.
        mac.init(new SecretKeySpec("secret&ts".getBytes("UTF-8"), "HmacSHA1"));
        // The URL part of the base string drops the query. Its zz and a parameters are signed only
        // as sorted parameters.
        String base = "GET&" + UrlCodec.encode("http://x.example/v1/users/1/status") + "&" + UrlCodec.encode(params.toString());
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8"))), signature);
        assertEquals("tok", q.get("oauth_token"));
        // The query's "+" decodes to a space, and the given "c d" comes back intact alongside it.
        assertEquals("x y", q.get("a"));
        assertEquals("c d", q.get("b"));
    }

    @Test
    public void twoRequestsInOneSecondHaveDifferentNonces() throws Exception {
        ContactEntry c = new ContactEntry(new ContactRecord("HMAC-SHA1", "key", "secret"));
        Object first = UrlCodec.parseQuery(OAuthSigner.signRequest(c, "GET", "http://x.example/a", null)).get("oauth_nonce");
        assertNotEquals(first, UrlCodec.parseQuery(OAuthSigner.signRequest(c, "GET", "http://x.example/a", null)).get("oauth_nonce"));
    }
}

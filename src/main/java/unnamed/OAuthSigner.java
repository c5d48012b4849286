/*
 * Builds OAuth 1.0 signed request URLs from a credentials entry. signRequest copies the caller's
 * parameters into a UrlResource, adds the protocol parameters, computes an HMAC-SHA1 or PLAINTEXT
 * signature and returns the URL with all of them as its query. Signing uses no instance state; the
 * instance constructors only hold a uri, and the shared Random supplies nonces for every call.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public final class OAuthSigner
{
    String uri;
    private static final Random nonces = new Random();

    OAuthSigner(String uri)
    {
        this.uri = uri;
    }
    
    public OAuthSigner() {}

    /**
     * Adds the OAuth 1.0 parameters and a signature, then returns the URL with every parameter in
     * the query, the given params (may be null) among them. A non-empty title is used as the token
     * before token.
     */
    public static String signRequest(ContactEntry credentials, String method, String url, Hashtable params) throws ServerException
    {
        UrlResource message = new UrlResource(method, url);
        // Caller entries go in first, so a caller key that matches an oauth parameter name is
        // overwritten below.
        if (params != null)
            for (Enumeration e = params.keys(); e.hasMoreElements();)
            {
                Object key = e.nextElement();
                message.params.put(key, params.get(key));
            }
        // The token stays empty when neither title nor token has text, and oauth_token is then
        // left out.
        String token = "";
        String tokenSecret = "";

        if (credentials.title.length() > 0)
            token = credentials.title;
        else if (credentials.token.length() > 0)
            token = credentials.token;

        String consumerKey = credentials.consumer.consumerKey;
        String consumerSecretKey = credentials.consumer.consumerSecret;
        // The secret always comes from tokenSecret, even when the title supplied the token.
        tokenSecret = credentials.tokenSecret;
        String signatureMethod = credentials.consumer.signatureMethod;

        // Add parameters
        if (token != null && token.length() > 0)
            message.params.put("oauth_token", token);
        // A null or empty consumer key leaves oauth_consumer_key out.
        if (consumerKey != null && consumerKey.length() > 0)
            message.params.put("oauth_consumer_key", consumerKey);
        // The method comes only from the consumer settings; HMAC-SHA1 and PLAINTEXT are accepted,
        // PLAINTEXT sends the encoded key itself as oauth_signature, and any other method throws
        // ServerException.
        message.params.put("oauth_signature_method", signatureMethod);
        // The timestamp is whole seconds, so 5,432 ms gives 5; the nonce below is masked with
        // Long.MAX_VALUE so its decimal form never has a minus sign.
        message.params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The nonce is random, so two requests within the same second differ.
        message.params.put("oauth_nonce", String.valueOf(nonces.nextLong() & Long.MAX_VALUE));
        message.params.put("oauth_version", "1.0");

        // Check signature method
        
        if (((String)message.params.get("oauth_signature_method"))
                .equals("HMAC-SHA1"))
        {
            Hmac           hmacSHA1;
            byte[]         key = null, text = null;
            String         keyString, signedText;
            byte[]         sig;
            final String   s;

            // Key generation
            try
            {
                // The key is encode(consumerSecret), then &, then encode(tokenSecret).
                keyString =
                    UrlCodec.encode(consumerSecretKey) + "&" +
                    UrlCodec.encode(tokenSecret);
                // The base string is the upper-cased method, the URL and the query built from
                // every parameter so far (the signature is not yet among them), each encoded and
                // joined by &; a method of get therefore starts it with GET.
                signedText =
                    UrlCodec.encode(message.method.toUpperCase()) + "&" +
                    UrlCodec.encode(message.url) + "&" +
                    UrlCodec.encode(UrlCodec.buildQuery(message.params));

                // Hmac signature generation
                hmacSHA1 = new Hmac();
                key = keyString.getBytes("UTF-8");
                text = signedText.getBytes("UTF-8");
                // A 64-byte block and a 20-byte output are the standard sizes for HMAC with SHA-1.
                hmacSHA1.blockSize = 64;
                hmacSHA1.macLength = 20;
                hmacSHA1.algorithm = "SHA-1";
                sig = hmacSHA1.hmac(key, text);
                // A null result raises the same ServerException as the encoding and digest
                // failures below.
                if (sig == null)
                throw new ServerException(
                    "Could not create signature for OAuthMessage");
                
                // Add signature to oauth_params map
                s = ByteCodec.encode(sig, 0, sig.length);
                message.params.put("oauth_signature", s);
            }
            catch (UnsupportedEncodingException ex)
            {
                throw new ServerException(
                    "Could not create signature for OAuthMessage");
            }
            catch (NoSuchAlgorithmException ex)
            {
                throw new ServerException(
                    "Could not create signature for OAuthMessage");
            }
            catch (DigestException ex)
            {
                throw new ServerException(
                    "Could not create signature for OAuthMessage");
            }
        }
        else if (((String)message.params.get("oauth_signature_method"))
                .equals("PLAINTEXT"))
        {
            // Key generation
            String keyString =
                UrlCodec.encode(consumerSecretKey) + "&" +
                UrlCodec.encode(tokenSecret);

            // Add signature to oauth_params map
            message.params.put("oauth_signature", keyString);
        }
        else throw new ServerException(
            "Not a supported signature method: " +
            (String)message.params.get("oauth_signature_method"));
        // The query is built again here, so it now includes oauth_signature.
        return message.params.size() == 0 ? message.url :
            message.url + "?" + UrlCodec.buildQuery(message.params);
    }
}

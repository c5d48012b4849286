/*
 * Stand-in for the service's server certificates: a certificate authority made once and kept in the work
 * folder, which signs, at run time, a certificate for each host a client tunnels to, so that the client
 * (trusting the authority through the trust store written beside it) talks TLS to the stand-in.
 */
package server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Loads the authority's key and certificate from ca.p12, or makes a self-signed one there when the
 * file is missing, and rewrites truststore.p12 with that certificate on every construction.
 * forHost then signs a server certificate (back-dated one day, valid 365 days) once per host name
 * and caches the socket factory built from it. Every host's certificate carries the same key pair,
 * made once per construction.
 */
final class Authority {
    static final char[] PASSWORD = "changeit".toCharArray();
    private static final long DAY = 86400000L;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, SSLSocketFactory> factories = new HashMap<String, SSLSocketFactory>();
    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final KeyPair hostKeys;
    final File trustStore;

    Authority(File workDir) throws IOException {
        try {
            File caFile = new File(workDir, "ca.p12");
            KeyStore ca = KeyStore.getInstance("PKCS12");
            if (caFile.exists()) {
                InputStream in = new FileInputStream(caFile);
                try { ca.load(in, PASSWORD); } finally { in.close(); }
            } else {
                KeyPair keys = newKeys();
                X509Certificate cert = sign(new X500Name("CN=Stand-in CA"), keys.getPublic(), new X500Name("CN=Stand-in CA"),
                        keys.getPrivate(), true, null);
                ca.load(null, null);
                ca.setKeyEntry("ca", keys.getPrivate(), PASSWORD, new Certificate[]{cert});
                save(ca, caFile);
            }
            caKey = (PrivateKey) ca.getKey("ca", PASSWORD);
            caCert = (X509Certificate) ca.getCertificate("ca");
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("ca", caCert);
            trustStore = new File(workDir, "truststore.p12");
            save(trust, trustStore);
            hostKeys = newKeys();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** TLS server sockets for one host name, with a certificate for that name signed by the authority. */
    synchronized SSLSocketFactory forHost(String host) throws IOException {
        SSLSocketFactory f = factories.get(host);
        if (f == null) {
            try {
                X509Certificate cert = sign(caNameOf(), hostKeys.getPublic(), new X500Name("CN=" + host), caKey, false, host);
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry("host", hostKeys.getPrivate(), PASSWORD, new Certificate[]{cert, caCert});
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASSWORD);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(kmf.getKeyManagers(), null, random);
                f = ctx.getSocketFactory();
                factories.put(host, f);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return f;
    }

    private X500Name caNameOf() {
        return X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
    }

    private X509Certificate sign(X500Name issuer, PublicKey key, X500Name subject, PrivateKey signer, boolean isCa, String host)
            throws GeneralSecurityException, IOException {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, random).add(BigInteger.ONE),
                new Date(now - DAY), new Date(now + (isCa ? 3650 : 365) * DAY), subject, key);
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(isCa));
        if (isCa) {
            b.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else {
            // A name made only of digits and dots goes in as an IP address entry, and anything
            // else goes in as a DNS name.
            boolean ip = host.matches("[0-9.]+");
            b.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host)));
            b.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
        }
        try {
            return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private static KeyPair newKeys() throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    private static void save(KeyStore ks, File f) throws IOException, GeneralSecurityException {
        OutputStream out = new FileOutputStream(f);
        try { ks.store(out, PASSWORD); } finally { out.close(); }
    }
}

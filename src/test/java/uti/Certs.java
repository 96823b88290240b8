/*
 * Makes RSA keys, X.509 certificates signed with SHA256withRSA through Bouncy Castle, and PKCS#12
 * stores for the tests. cert() makes a self-signed certificate by passing the same name and key to
 * issue() as both subject and issuer. issue() can also sign for another issuer and add one extra
 * extension. Serials come from one shared counter seeded with the start time, so the certificates
 * of a run get distinct, rising serials.
 */
package uti;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates and PKCS#12 files made for the tests. */
public final class Certs {
    public static final long DAY = 24L * 3600 * 1000;
    private static final AtomicLong SERIAL = new AtomicLong(System.currentTimeMillis());

    public static KeyPair rsa() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate valid from now - 1 day to now + 365 days, with digitalSignature and nonRepudiation. */
    public static X509Certificate cert(String dn, KeyPair keys) throws Exception {
        return cert(dn, keys, KeyUsage.digitalSignature | KeyUsage.nonRepudiation, -1, 365);
    }

    /**
     * A self-signed certificate with a subject key identifier; keyUsage -1 leaves the key usage
     * extension out. Validity in days from now.
     */
    public static X509Certificate cert(String dn, KeyPair keys, int keyUsage, int fromDays, int toDays) throws Exception {
        return issue(dn, keys.getPublic(), dn, keys.getPrivate(), keyUsage, fromDays, toDays, null);
    }

    public static X509Certificate issue(String dn, java.security.PublicKey key, String issuerDn, PrivateKey issuerKey,
            int keyUsage, int fromDays, int toDays, Extension extra) throws Exception {
        long now = System.currentTimeMillis();
        // Validity is in days from now, and DAY is a long, so the products do not overflow. For
        // fromDays -1 and toDays 365, notBefore is now - 86,400,000 ms and notAfter is now +
        // 31,536,000,000 ms.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuerDn),
                BigInteger.valueOf(SERIAL.incrementAndGet()), new Date(now + fromDays * DAY),
                new Date(now + toDays * DAY), new X500Name(dn), key);
        builder.addExtension(Extension.subjectKeyIdentifier, false,
                new SubjectKeyIdentifier(key.getEncoded()));
        // keyUsage is a KeyUsage bit mask. Any negative value leaves the extension out, not only
        // -1, and 0 still adds a critical extension with no bits set.
        if (keyUsage >= 0)
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
        if (extra != null)
            builder.addExtension(extra);
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    /** A PKCS#12 file holding each key with its certificate, or with its chain (a Certificate[]). */
    public static File p12(File file, String password, Object... keysAndCerts) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        // The arguments are key/certificate pairs. Aliases are key0, key2 and so on, the index of
        // each key. A value that is not a Certificate[] must be an X509Certificate, or the cast
        // throws. With no pairs, an empty store is written.
        for (int i = 0; i < keysAndCerts.length; i += 2)
            store.setKeyEntry("key" + i, (PrivateKey) keysAndCerts[i], password.toCharArray(),
                    keysAndCerts[i + 1] instanceof Certificate[] ? (Certificate[]) keysAndCerts[i + 1]
                            : new Certificate[] { (X509Certificate) keysAndCerts[i + 1] });
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, password.toCharArray());
        }
        return file;
    }

    /** The certificate as the stand-in toolkit holds it. */
    public static com.rsa.certj.cert.X509Certificate certj(X509Certificate cert) throws Exception {
        return new com.rsa.certj.cert.X509Certificate(cert.getEncoded(), 0, 0);
    }

    private Certs() {
    }
}

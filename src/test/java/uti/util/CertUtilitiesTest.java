/*
 * Round-trips keys and certificates through files with CertUtilities. A public key and a Cert-J
 * certificate are written and read back. A private key, encrypted in PKCS#8 with AES-256-CBC by
 * Bouncy Castle, is loaded and shown usable by a real sign-and-verify. The asserts require null,
 * not an exception, for the wrong kind of file, a missing file or a wrong password.
 */
package uti.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS8EncryptedPrivateKeyInfoBuilder;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;

import uti.Certs;

class CertUtilitiesTest {
    @TempDir
    File dir;

    @Test
    void publicKeyAndCertificateRoundTrip() throws Exception {
        KeyPair keys = Certs.rsa();
        com.rsa.certj.cert.X509Certificate cert = Certs.certj(Certs.cert("CN=Test", keys));
        String keyFile = new File(dir, "public.der").getPath();
        // getSubjectPublicKey("Java") gives the JSAFE key to write; the key read back must unwrap
        // to a key equal to the original JCA public key.
        assertTrue(CertUtilities.writePublicKey(keyFile, cert.getSubjectPublicKey("Java")));
        JSAFE_PublicKey read = CertUtilities.loadPublicKey(keyFile);
        assertEquals(keys.getPublic(), read.getKey());

        String certFile = new File(dir, "cert.cer").getPath();
        assertTrue(CertUtilities.writeX509Certificate(certFile, cert));
        assertEquals(cert, CertUtilities.loadX509Certificate(certFile));
        // The public-key file read as a certificate must give null, so the loader has to tell the
        // two formats apart.
        assertNull(CertUtilities.loadX509Certificate(keyFile));
        assertNull(CertUtilities.loadPublicKey(new File(dir, "lipsa").getPath()));
    }

    @Test
    void loadsPasswordEncryptedPKCS8Key() throws Exception {
        KeyPair keys = Certs.rsa();
        // The Bouncy Castle provider is passed as an object, so it need not be registered with the
        // JCA.
        OutputEncryptor encryptor = new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(new BouncyCastleProvider())
                .setPassword("secret".toCharArray()).build();
        File file = new File(dir, "key.p8");
        Files.write(file.toPath(), new JcaPKCS8EncryptedPrivateKeyInfoBuilder(keys.getPrivate()).build(encryptor).getEncoded());

        JSAFE_PrivateKey key = CertUtilities.loadPKCS8PrivateKey(file.getPath(), "secret".toCharArray());
        // Signing with the loaded key and verifying with the original public key proves the file
        // gave back the matching private half, not just some key.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key.getKey());
        signature.update(new byte[] { 1, 2, 3 });
        byte[] signed = signature.sign();
        signature.initVerify(keys.getPublic());
        signature.update(new byte[] { 1, 2, 3 });
        assertTrue(signature.verify(signed));

        // The same file with another password must give null.
        assertNull(CertUtilities.loadPKCS8PrivateKey(file.getPath(), "gresit".toCharArray()));
    }
}

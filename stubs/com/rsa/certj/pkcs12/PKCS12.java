/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.pkcs12;

import com.rsa.certj.CertJ;
import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;

/** Reads a PKCS#12 file into a database: every certificate, and each private key by its certificate. */
public class PKCS12 {
    public PKCS12(CertJ certJ, DatabaseService database, char[] password, File file) throws CertJException {
        try (InputStream in = new FileInputStream(file)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            for (String alias : Collections.list(store.aliases())) {
                java.security.cert.Certificate[] chain = store.getCertificateChain(alias);
                if (chain == null)
                    chain = new java.security.cert.Certificate[] { store.getCertificate(alias) };
                for (java.security.cert.Certificate cert : chain)
                    if (cert != null)
                        database.insertCertificate(new X509Certificate((java.security.cert.X509Certificate) cert));
                if (store.isKeyEntry(alias))
                    database.insertPrivateKeyByCertificate(
                            new X509Certificate((java.security.cert.X509Certificate) chain[0]),
                            new JSAFE_PrivateKey((PrivateKey) store.getKey(alias, password)));
            }
        } catch (CertJException e) {
            throw e;
        } catch (Exception e) {
            throw new CertJException("Cannot read the PKCS#12 file " + file + ": " + e.getMessage());
        }
    }
}

/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.provider.db.pkcs11;

import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PKCS11SessionSpec;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_Session;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;

/** A database provider over the certificates of a PKCS#11 token and their keys, which sign on the token. */
public class PKCS11DB extends Provider {
    private JSAFE_PKCS11SessionSpec spec;
    private JSAFE_Session session;
    private DatabaseService database;

    public PKCS11DB(String name, JSAFE_PKCS11SessionSpec spec) {
        super(name);
        this.spec = spec;
    }

    public PKCS11DB(String name, JSAFE_Session session) {
        super(name);
        this.session = session;
    }

    public DatabaseService database() throws CertJException {
        if (database != null)
            return database;
        try {
            if (session == null)
                session = JSAFE_Session.getInstance(spec);
            KeyStore store = session.getKeyStore();
            DatabaseService tokenDatabase = new DatabaseService();
            for (String alias : Collections.list(store.aliases())) {
                X509Certificate cert = new X509Certificate((java.security.cert.X509Certificate) store.getCertificate(alias));
                if (store.isKeyEntry(alias))
                    tokenDatabase.insertPrivateKeyByCertificate(cert,
                            new JSAFE_PrivateKey((PrivateKey) store.getKey(alias, null), session.getProvider()));
                else
                    tokenDatabase.insertCertificate(cert);
            }
            database = tokenDatabase;
            return database;
        } catch (Exception e) {
            throw new CertJException("Cannot read the token: " + e.getMessage());
        }
    }
}

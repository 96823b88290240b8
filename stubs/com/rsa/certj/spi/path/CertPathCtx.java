/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.spi.path;

import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.Certificate;

import java.util.Date;

/** What a path is built and checked with: the trusted certificates and the database. */
public class CertPathCtx {
    private final Certificate[] trustedCerts;
    private final DatabaseService database;

    public CertPathCtx(int options, Certificate[] trustedCerts, Object policies, Date validationTime,
            DatabaseService database) {
        this.trustedCerts = trustedCerts;
        this.database = database;
    }

    public Certificate[] getTrustedCerts() {
        return trustedCerts;
    }

    public DatabaseService getDatabase() {
        return database;
    }
}

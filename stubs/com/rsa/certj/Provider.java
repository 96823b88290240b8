/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj;

/** A named service registered with CertJ. */
public abstract class Provider {
    private final String name;

    protected Provider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The certificate and key database of a database provider; null for every other kind. */
    public DatabaseService database() throws CertJException {
        return null;
    }
}

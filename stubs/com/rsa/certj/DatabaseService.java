/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj;

import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Certificates in insertion order, with the private key of those that have one. */
public class DatabaseService {
    private final List<X509Certificate> certificates = new ArrayList<>();
    private final Map<X509Certificate, JSAFE_PrivateKey> keys = new HashMap<>();
    private int next;

    public Certificate firstCertificate() {
        next = 0;
        return nextCertificate();
    }

    public Certificate nextCertificate() {
        return next < certificates.size() ? certificates.get(next++) : null;
    }

    public void insertCertificate(X509Certificate cert) {
        if (!certificates.contains(cert))
            certificates.add(cert);
    }

    public void insertPrivateKeyByCertificate(X509Certificate cert, JSAFE_PrivateKey key) {
        insertCertificate(cert);
        keys.put(cert, key);
    }

    public JSAFE_PrivateKey selectPrivateKeyByCertificate(Certificate cert) throws CertJException {
        JSAFE_PrivateKey key = keys.get(cert);
        if (key == null)
            throw new CertJException("No private key for the certificate " + cert);
        return new JSAFE_PrivateKey(key.getKey(), key.getProvider());
    }
}

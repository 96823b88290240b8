/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

import com.rsa.jsafe.JSAFE_PublicKey;

public abstract class Certificate {
    public abstract JSAFE_PublicKey getSubjectPublicKey(String device) throws CertificateException;
}

/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

public class CertificateException extends com.rsa.certj.CertJException {
    public CertificateException(String message) {
        super(message);
    }
}

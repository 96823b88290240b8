/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.cert;

public class NameException extends com.rsa.certj.CertJException {
    public NameException(String message) {
        super(message);
    }
}

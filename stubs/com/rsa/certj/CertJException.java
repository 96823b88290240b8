/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj;

public class CertJException extends Exception {
    public CertJException(String message) {
        super(message);
    }
}

/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj;

public class InvalidParameterException extends CertJException {
    public InvalidParameterException(String message) {
        super(message);
    }
}

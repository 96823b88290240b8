/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.pkcs7;

public class PKCS7Exception extends com.rsa.certj.CertJException {
    public PKCS7Exception(String message) {
        super(message);
    }
}

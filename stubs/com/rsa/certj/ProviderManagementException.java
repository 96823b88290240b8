/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj;

public class ProviderManagementException extends CertJException {
    public ProviderManagementException(String message) {
        super(message);
    }
}

/* Stand-in for RSA's Crypto-J toolkit (no registry serves it); see shared/STANDINS.md. */
package com.rsa.asn1;

public class ASN_Exception extends Exception {
    public ASN_Exception(String message) {
        super(message);
    }
}

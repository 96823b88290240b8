/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.asn1;

public class ASN_Exception extends Exception {
    public ASN_Exception(String message) {
        super(message);
    }
}

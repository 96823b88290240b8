/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

public class JSAFE_InvalidUseException extends Exception {
    public JSAFE_InvalidUseException(String message) {
        super(message);
    }
}

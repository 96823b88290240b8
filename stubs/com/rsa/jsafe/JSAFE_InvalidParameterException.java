/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

public class JSAFE_InvalidParameterException extends Exception {
    public JSAFE_InvalidParameterException(String message) {
        super(message);
    }
}

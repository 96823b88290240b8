/* Stand-in for RSA's Crypto-J toolkit (no registry serves it). */
package com.rsa.jsafe;

public class JSAFE_UnimplementedException extends Exception {
    public JSAFE_UnimplementedException(String message) {
        super(message);
    }
}

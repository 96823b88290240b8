/*
 * Checked exception with an optional message; adds nothing beyond Exception itself.
 */
package uti.signer.exceptions;

public class PKCS11SignatureException extends Exception {
    public PKCS11SignatureException() { }
    public PKCS11SignatureException( String msg ){
        super(msg);
    }
}

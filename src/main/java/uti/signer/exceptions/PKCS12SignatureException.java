/*
 * Checked exception with an optional message; no fields or extra behaviour.
 */
package uti.signer.exceptions;

public class PKCS12SignatureException extends Exception {
    public PKCS12SignatureException() { }
    public PKCS12SignatureException( String msg ){
        super(msg);
    }
}

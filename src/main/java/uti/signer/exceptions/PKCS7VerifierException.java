/*
 * Checked exception with an optional message; adds nothing beyond Exception itself.
 */
package uti.signer.exceptions;

public class PKCS7VerifierException extends Exception {
    public PKCS7VerifierException() { }
    public PKCS7VerifierException( String msg ){
        super(msg);
    }
}

/*
 * Checked exception thrown by X509ExtensionsAnalyzer when no certificate is set or its extensions
 * cannot be read.
 */
package uti.signer.exceptions;

public class X509CertifcateMissing extends Exception {
    public X509CertifcateMissing() { }
    public X509CertifcateMissing( String msg ){
        super(msg);
    }
}

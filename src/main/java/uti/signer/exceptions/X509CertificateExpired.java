/*
 * Checked exception that isSignatureCertificate throws when analyzeCertificate reports EXPIRED.
 */
package uti.signer.exceptions;

public class X509CertificateExpired extends Exception {
    public X509CertificateExpired() { }
    public X509CertificateExpired( String msg ){
        super(msg);
    }
}

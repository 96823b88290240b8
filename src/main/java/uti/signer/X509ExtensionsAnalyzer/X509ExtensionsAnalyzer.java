/*
 * Decides whether an X509 certificate may be used for signing or for encipherment by folding its
 * KeyUsage extension and its validity period into an int of ctX509Extensions flags. The
 * certificate's extensions are read once, when it is supplied through a constructor or
 * setCertificate, and are kept in a field. Both public checks call analyzeCertificate, which tests
 * validity through isValid and then scans the extensions. The signature check can also require the
 * issuer attribute to match a fixed name.
 */
package uti.signer.X509ExtensionsAnalyzer;

import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.X509V3Extensions;
import com.rsa.certj.cert.extensions.KeyUsage;
import com.rsa.certj.cert.extensions.X509V3Extension;

import java.util.Date;

import uti.signer.exceptions.X509CertifcateMissing;
import uti.signer.exceptions.X509CertificateExpired;

/**
 * Analize X509 Extensions of a X509 Certificate
 * 
 */

public class X509ExtensionsAnalyzer {
    private X509Certificate certificate;

    /**
     * Cached from certificate.getExtensions() whenever certificate is set; analyzeCertificate
     * reads only this field, so the two must be assigned together.
     */
    private X509V3Extensions extensions;

    /**
     * When non-null, isSignatureCertificate also requires an exact, case-sensitive match with the
     * certificate's issuer attribute; setCertificate leaves it unchanged.
     */
    private String issuerName;

    /**
     * Leaves certificate and extensions null, so both checks throw X509CertifcateMissing until
     * setCertificate is called.
     */
    public X509ExtensionsAnalyzer() {

        this.certificate = null;
    }

    /**
     * The certificate must be non-null because its extensions are read here; a null issuerName
     * accepts any issuer.
     */
    public X509ExtensionsAnalyzer(X509Certificate certificate, String issuerName) {
        this.certificate = certificate;
        this.extensions = certificate.getExtensions( );
        this.issuerName = issuerName;

    }

    public X509ExtensionsAnalyzer(X509Certificate certificate) {
        this( certificate, null);
    }

    public boolean isSignatureCertificate() throws X509CertifcateMissing,
            NameException, X509CertificateExpired {

        String certificateIssuer = null;

        if ( null == certificate )
            throw new X509CertifcateMissing(
                    "Could not find extensions. Certificate is NULL");

        int usage = 0;
        try {
            usage = analyzeCertificate( );
        }
        catch ( CertificateException ex ) {
            throw new X509CertifcateMissing(
                    "Bad extensions. Could not found extensions on given certificate");
        }

        if ( issuerName != null )
        {
        	// This local shadows the String field of the same name, which is why the comparison
        	// below uses this.issuerName.
        	X500Name issuerName = certificate.getIssuerName();
        	AttributeValueAssertion ava = issuerName.getAttribute( 4 );
        	certificateIssuer = ava.getStringAttribute();
        }
        
        // The expiry test comes first, so an out-of-date certificate throws even when its issuer
        // does not match. For example, with issuerName null, usage 3 gives true, while usage 2
        // gives false because the signature bit is clear.
        if ( usage == ctX509Extensions.EXPIRED )
            throw new X509CertificateExpired(
                    "The certificate you are trying to sign with has has expired or is not yet valid");
        else if ( ( ( usage & ctX509Extensions.DIGITAL_SIGNATURE ) != 0 ) &&
        					 ( ( this.issuerName == null ) || 
            				( certificateIssuer.equals( this.issuerName ) ) ) )
            return true;
        else return false;
    }

    /**
     * Here an EXPIRED result is simply false, because EXPIRED is -1 and fails the comparison below.
     */
    public boolean isEnciphermentCertificate( ) throws X509CertifcateMissing {

        if ( null == certificate )
            throw new X509CertifcateMissing(
                    "Could not find extensions. Certificate is NULL");

        int usage = 0;
        try {
            usage = analyzeCertificate( );
        }
        catch ( CertificateException ex ) {
            throw new X509CertifcateMissing(
                    "Bad extensions. Could not found extensions on given certificate");
        }

        // Any value with the encipherment bit set is at least 2, so usage 2 or 3 gives true and
        // usage 0 or 1 gives false.
        if ( usage >= ctX509Extensions.ENCIPHERMENT )
            return true;
        else return false;
    }

    private int analyzeCertificate( ) throws CertificateException {

        int usage = 0;
        X509V3Extension specificExtension = null;
        boolean bKeyUsage = false;

        // Null extensions return 0 before the validity check, so both public checks then return
        // false and no expiry exception is raised.
        if ( null == extensions ) return 0;

        if ( isValid( ) )
        {
                int countExtensions = extensions.getExtensionCount( );
                
                for( int i = 0; i < countExtensions; i++ )
                {
                	specificExtension = extensions.getExtensionByIndex( i );
                	// Because the runtime class name must match exactly, only a KeyUsage instance
                	// counts, not a subclass of it.
                	if ( "com.rsa.certj.cert.extensions.KeyUsage".equals( specificExtension
	                   .getClass( ).getName( ) ) ) {
	                    bKeyUsage = true;
	                    KeyUsage keyUsage = ( KeyUsage ) specificExtension;
	                    // Either of the first two flags sets DIGITAL_SIGNATURE, and either of the
	                    // next two sets ENCIPHERMENT. A KeyUsage with none of them leaves usage at
	                    // 0, and several KeyUsage extensions OR their bits together.
	                    if ( keyUsage.verifyKeyUsage( Integer.MIN_VALUE )
	                            || keyUsage
	                                    .verifyKeyUsage( 1073741824 ) )
	                        usage |= ctX509Extensions.DIGITAL_SIGNATURE;
	
	                    if ( keyUsage
	                            .verifyKeyUsage( 536870912 )
	                            || keyUsage
	                                    .verifyKeyUsage( 268435456 ) )
	                        usage |= ctX509Extensions.ENCIPHERMENT;
                	}
            	}

            // without a KeyUsage extension the certificate may be used for anything
            if ( !bKeyUsage )
                usage = ( ctX509Extensions.ENCIPHERMENT | ctX509Extensions.DIGITAL_SIGNATURE );
        }
        else usage = ctX509Extensions.EXPIRED;

        return usage;
    }

    /**
     * Check if the current certificate is valid. A certificate is valid if now
     * is included in the validity period of te corrtificate.
     * 
     * @return boolean - true if actual certificate is valid; false otherwise
     */
    private boolean isValid( ) {
        Date eDate = certificate.getEndDate( );
        Date sDate = certificate.getStartDate( );
        Date now = new Date( );
        // Both comparisons are strict, so a moment equal to the start or end date counts as
        // invalid and analyzeCertificate reports EXPIRED.
        if ( now.after( sDate ) && now.before( eDate ) )
            return true;
        else return false;
    }

    /**
     * Set Certificate compute the extensions of the sertificate and store them
     * for future use.
     * 
     * @throws X509CertifcateMissing -
     *             if the given certificate is NULL
     */
    public void setCertificate( X509Certificate certificate )
            throws X509CertifcateMissing {

        if ( certificate == null )
            throw new X509CertifcateMissing(
                    "Certificate can not be NULL");
        this.certificate = certificate;
        this.extensions = certificate.getExtensions( );
    }

}

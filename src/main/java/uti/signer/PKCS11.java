/*
 * Demonstrates signing and verifying with a key held on a PKCS#11 token through the RSA Cert-J and
 * JSAFE libraries. go opens a session on a hard-coded token library and label, exposes the token
 * through a PKCS11DB provider, and walks its certificates, keeping those the
 * X509ExtensionsAnalyzer marks as signature certificates. It then signs a fixed test string with
 * the private key matched to the first kept certificate, prints the signature in Base64, and
 * verifies it with that certificate's public key on the same session. x509ExtensionAnalyze is
 * separate and prints which client-authentication and e-mail-protection extended key usages a
 * version 3 certificate carries.
 */
package uti.signer;

import com.rsa.certj.CertJ;
import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.X509V3Extensions;
import com.rsa.certj.cert.extensions.ExtendedKeyUsage;
import com.rsa.certj.cert.extensions.X509V3Extension;
import com.rsa.certj.provider.db.pkcs11.PKCS11DB;
import com.rsa.jsafe.JSAFE_PKCS11SessionSpec;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_Session;
import com.rsa.jsafe.JSAFE_Signature;

import java.io.PrintStream;
import java.util.Vector;

import uti.signer.X509ExtensionsAnalyzer.X509ExtensionsAnalyzer;
import uti.util.Convert;

public class PKCS11 {

    public PKCS11() {
    }

    public static void main(String[] args) throws Exception {
        PKCS11 p11db = new PKCS11();
        p11db.go();
    }

    public void go() throws Exception {

        CertJ certJ = new CertJ();//Instantiating a base CertJ Object
        try {
            String libName = "DKCK232";

            String tokenLabel = "test";

            char[] passPhrase = {'1', '2', '3', '4'};

            // The spec receives the whole passphrase array, from offset 0 for its full length.
            JSAFE_PKCS11SessionSpec p11Spec = new JSAFE_PKCS11SessionSpec(libName, tokenLabel, passPhrase, 0, passPhrase.length);

            JSAFE_Session p11Session = JSAFE_Session.getInstance(p11Spec);
            JSAFE_Session[] sessions = {p11Session};
            certJ.setPKCS11Sessions(sessions);
            certJ.setDevice("PKCS11/Java");
            System.out.println("### Instantiating PKCS11DB provider.");

            Provider p11Provider = new PKCS11DB("PKCS 11 Database", p11Session);
            Provider providers[] = {p11Provider};

            // registering providers
            certJ = new CertJ(providers);
            System.out.println("### Registering the PKCS11DB provider.");

            //sign with pkcs11

            Vector<X509Certificate> cert = new Vector();
            Certificate tempCert = null;

            JSAFE_PrivateKey key = null;

            // The database service is bound by the provider's own name, so certificates and keys
            // are read from the token session opened above.
            DatabaseService dbService = (DatabaseService) certJ.bindService(
                    1,
                    p11Provider.getName());

            // The first certificate is fetched on its own because the loop below only calls
            // nextCertificate. Each certificate is cast to X509Certificate, so any other
            // certificate type on the token throws ClassCastException.
            tempCert = dbService.firstCertificate();
            System.out.println(tempCert);
            X509ExtensionsAnalyzer extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate) tempCert, null);
            if (extAnalyzer.isSignatureCertificate()) {
                cert.add((X509Certificate) tempCert);
            }
            // Iterating through the certs
            while ((tempCert = dbService.nextCertificate()) != null) {

                extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate) tempCert, null);
                if (extAnalyzer.isSignatureCertificate()) {
                    cert.add((X509Certificate) tempCert);
                }
            }

            for (int i = 0; i < cert.size(); i++) {
            }

            String alg = "SHA1/RSA/PKCS1Block01Pad";
            byte[] signMe = "Ana are mere".getBytes();

            JSAFE_PrivateKey newKey;

            // Uses the first kept certificate. If no certificate passed the signature check, the
            // vector is empty and get(0) throws ArrayIndexOutOfBoundsException; that is not a
            // CertJException, so it leaves go without the message printed in the handler below.
            newKey = dbService.selectPrivateKeyByCertificate(cert.get(0));

            // Signing and verification both run on the token through the "PKCS11" device and the
            // session array, with the same transformation string.
            JSAFE_Signature signer = JSAFE_Signature.getInstance(alg, "PKCS11");
            signer.signInit(newKey, null, null, sessions);
            signer.signUpdate(signMe, 0, signMe.length);
            byte[] signature = signer.signFinal();
            Convert conv = new Convert();
            String sigString = Convert.byteArrayToBase64(signature);
            System.out.println("### Signed: " + sigString);
            // Clearing the private key before verification does not affect it, because
            // verification uses only the public key taken from the certificate.
            signer.clearSensitiveData();
            newKey.clearSensitiveData();

            //verify
            JSAFE_Signature verifier = JSAFE_Signature.getInstance(alg, "PKCS11");
            JSAFE_PublicKey publicKey = cert.get(0).getSubjectPublicKey("PKCS11");
            verifier.verifyInit(publicKey, null, null, sessions);
            verifier.verifyUpdate(signMe, 0, signMe.length);
            if (verifier.verifyFinal(signature, 0, signature.length)) {
                System.out.println("MERGE BA SEMNAREA");
            } else {
                System.out.println("INCA NU");
            }
        } catch (CertJException anyCertJ) {
            anyCertJ.printStackTrace(new PrintStream(System.out));
            System.out.println("Exception caught while registering PKCS11DB object.");
            throw anyCertJ;
        }
    }

    public void x509ExtensionAnalyze(X509Certificate certificate) {

        try {

            // Version value 2 is how X.509 encodes a version 3 certificate, the only version that
            // carries extensions; other versions print nothing.
            if (certificate.getVersion() == 2) {
                X509V3Extensions extensions = certificate.getExtensions();
                for (int j = 0; j < extensions.getExtensionCount(); j++) {
                    X509V3Extension ext = extensions.getExtensionByIndex(j);
                    // Only an extension whose runtime class is exactly ExtendedKeyUsage is
                    // examined; every other extension is skipped.
                    if ("com.rsa.certj.cert.extensions.ExtendedKeyUsage".equals(ext.getClass().getName())) {
                        ExtendedKeyUsage extKeyUsage = (ExtendedKeyUsage) ext;
                        int usage = extKeyUsage.getKeyUsageCount();
                        for (int k = 0; k < usage; k++) {
                            byte[] bextKeyUsage = (byte[]) extKeyUsage.getExtendedKeyUsage(k);
                            // Each usage OID is compared through Convert.cmpByte against the two
                            // library constants, and usages matching neither are ignored.
                            if (Convert.cmpByte(bextKeyUsage, ExtendedKeyUsage.ID_KP_CLIENT_AUTH)) {
                                System.out.println("ID_KP_CLIENT_AUTH");
                            }
                            if (Convert.cmpByte(bextKeyUsage, ExtendedKeyUsage.ID_KP_EMAIL_PROTECTION)) {
                                System.out.println("ID_KP_EMAIL_PROTECTION");
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

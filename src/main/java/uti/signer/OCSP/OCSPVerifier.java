/*
 * Checks one certificate's revocation status over OCSP with the RSA Cert-J toolkit. The responder
 * address list and the CA certificates used to trust responders are held as fields, set through
 * the two-argument constructor or the setters, and both must be in place before isOcspValid runs.
 * Each call builds a fresh toolkit instance with an in-memory certificate store, loads the CA
 * certificates into it, registers an OCSP provider aimed at the responder list, and turns the
 * returned status into a boolean in which only status 0 counts as valid.
 */
package uti.signer.OCSP;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.provider.path.X509V1CertPath;
import com.rsa.certj.provider.revocation.ocsp.OCSP;
import com.rsa.certj.provider.revocation.ocsp.OCSPRequestControl;
import com.rsa.certj.provider.revocation.ocsp.OCSPResponder;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.revocation.CertRevocationInfo;

import java.util.Date;

import uti.util.CertUtilities;

public class OCSPVerifier {

    private String[] destList = null;
    private X509Certificate[] respondersCACerts = null;

    public OCSPVerifier() {
    }

    public OCSPVerifier(String[] destList, X509Certificate[] respondersCACerts) {
        this.destList = destList;
        this.respondersCACerts = respondersCACerts;
    }

    public void setServerList(String[] serverList) {
        destList = serverList;
    }

    public String[] getServerList() {
        return destList;
    }

    public void setRespondersCACerts(X509Certificate[] caCerts) {
        respondersCACerts = caCerts;
    }

    /**
     * Loads each entry through CertUtilities.loadX509Certificate into a new array of the same
     * length, replacing any earlier array.
     */
    public void setRespondersCACerts(String[] listOfCACerts) {
        respondersCACerts = new X509Certificate[listOfCACerts.length];
        for (int i = 0; i < listOfCACerts.length; i++) {
            respondersCACerts[i] = CertUtilities.loadX509Certificate(listOfCACerts[i]);
        }
    }

    public X509Certificate[] getRespondersCACerts() {
        return respondersCACerts;
    }

    /**
     * Returns true only when the toolkit reports status 0. Every other status returns false, and
     * so does any exception after its stack trace is printed, including the one thrown when no CA
     * certificates have been set.
     */
    public boolean isOcspValid(X509Certificate certToCheck) {

        int profile = 0;
        int flags = 0;
        CertJ certj = null;
        CertPathCtx pathCtx = null;

        DatabaseService dbService = null;

        OCSPResponder ocspResponder = null;

        OCSPRequestControl ocspRequestControl = null;

        CertRevocationInfo revocationInfo = null;

        try {
            Provider memoryProvider = new MemoryDB("MemoryDB");
            Provider pathProvider = new X509V1CertPath("Certificate Path Provider");
            Provider[] providers = {memoryProvider, pathProvider};
            certj = new CertJ(providers);
            certj.setDevice("Java");


            // The CA certificates go into the in-memory store bound here because both the path
            // context and the responder below receive this store.
            dbService = (DatabaseService) certj.bindService(1, "MemoryDB");
            //store certificates temporary in RAM
            for (int i = 0; i < respondersCACerts.length; i++) {
                dbService.insertCertificate(respondersCACerts[i]);
            }

            // The current time is the validation date, and the CA certificates are passed again as
            // the trusted set.
            pathCtx = new CertPathCtx(4, respondersCACerts, null, new Date(), dbService);

            //OCSP options
            profile = 0;
            flags = 8;

            String signatureAlg = "SHA1/RSA/PKCS1Block01Pad"; //sign request
            String digestAlg = "SHA1";

            ocspRequestControl = new OCSPRequestControl(null, digestAlg, signatureAlg, null, null);

            //OCSP options. allow 2 minutes tolerance between receving time and produced at time
            int timeOfTolerance = 120 * 1000;

            //create responder
            ocspResponder = new OCSPResponder(profile, flags, destList, null, ocspRequestControl, null, respondersCACerts, dbService, timeOfTolerance);

            //create ocsp provider
            OCSP ocspProvider = new OCSP("OCSPProvider", ocspResponder);
            // for debuging only
            ocspProvider.setDebugWriteDERs(true);
            //register it to certj
            certj.registerService(ocspProvider);

            //check the certificate
            revocationInfo = certj.checkCertRevocation(pathCtx, certToCheck);

            // Status 2 with type 0 is tested first but returns false just as the later status 2
            // branch does, so the result depends only on whether the status is 0.
            if (revocationInfo.getStatus() == 2 && revocationInfo.getType() == 0) {
                return false;
            } else if (revocationInfo.getStatus() == 0) {
                // certificate is good.
                return true;
            } else if (revocationInfo.getStatus() == 1) {
                return false;
            } else if (revocationInfo.getStatus() == 2) {
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

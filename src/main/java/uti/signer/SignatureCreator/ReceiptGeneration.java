package uti.signer.SignatureCreator;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs12.PKCS12;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.provider.path.X509V1CertPath;
import com.rsa.certj.provider.revocation.ocsp.OCSP;
import com.rsa.certj.provider.revocation.ocsp.OCSPRequestControl;
import com.rsa.certj.provider.revocation.ocsp.OCSPResponder;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.revocation.CertRevocationInfo;

import java.io.File;
import java.util.Date;
import java.util.Vector;

import uti.signer.X509ExtensionsAnalyzer.X509ExtensionsAnalyzer;
import uti.signer.X509ExtensionsAnalyzer.ctX509Extensions;
import uti.signer.exceptions.PKCS12SignatureException;
import uti.util.CertUtilities;
import uti.util.Convert;

/*
 *  pregateste semnarea cu PKCS12 (fisier local), citind certificatele
 *  intr-o baza de date in memorie
 *
 */
public class ReceiptGeneration extends SignatureCreator{
  private String filePath = null;

/**Constructor<br>
 *
 */
  public ReceiptGeneration(String fileName, String password) throws PKCS12SignatureException{
    char[]passwordChar = Convert.stringToChar(password);
    readPKCS12(fileName, passwordChar);
  }
/**Constructor<br>
 *
 * */
  public ReceiptGeneration(String fileName, char[]password) throws PKCS12SignatureException{
    readPKCS12(fileName, password);
  }

/**Constructor<br>
 */
  public ReceiptGeneration(String fileName, String password, int signatureType) throws PKCS12SignatureException{
    this.signatureType = signatureType;
    char[]passwordChar = Convert.stringToChar(password);
    readPKCS12(fileName, passwordChar);
  }

/**Constructor<br>
 *
 * */
  public ReceiptGeneration(String fileName, char[]password, int signatureType) throws PKCS12SignatureException{
    this.signatureType = signatureType;
    readPKCS12(fileName, password);
  }

  /**
   * Same as PKCS12Signature.readPKCS12, except that it prints the stack trace instead of a short
   * message.
   */
  private void readPKCS12(String fileName, char[]password) throws PKCS12SignatureException{
    try{
      File pkcs12File = new File(fileName);
      Provider[] providers = { new MemoryDB("In-Memory Provider")};
      certj = new CertJ(providers);
      dbService = (DatabaseService)certj.bindServices(1);
      PKCS12 p12 = new PKCS12(certj, dbService, password, pkcs12File);
      return;
    }catch(Exception ex){
      ex.printStackTrace();
      throw new PKCS12SignatureException(ex.getMessage());
    }
  }

  /**
   * Any exception is rethrown as a plain Exception carrying only the message, so the original type
   * and cause are dropped.
   */
  public Vector getValidCertificates() throws Exception{
    Vector certs = new Vector();
    try {
      Certificate tempCert = dbService.firstCertificate();
      X509ExtensionsAnalyzer extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate)tempCert, ctX509Extensions.ISSUER_NAME);
      if (extAnalyzer != null && extAnalyzer.isSignatureCertificate()) {
        certs.add(tempCert);
      }
      while ( (tempCert = dbService.nextCertificate()) != null) {
        extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate)tempCert, ctX509Extensions.ISSUER_NAME);
        if (extAnalyzer != null && extAnalyzer.isSignatureCertificate()) {
          certs.add(tempCert);
        }
      }
    }catch(Exception ex){
      ex.printStackTrace();
      throw new Exception(ex.getMessage());
    }

    return certs;
  }

/**
 *
 * @param cert com.rsa.certj.cert.X509Certificate *
 * @function tests the OCSP revocation module to verify if the certificate is revoked. *
 * @ReturnValue true only if the certificate is reported as not revoked
 */

public boolean isOcspValid(X509Certificate cert){

CertRevocationInfo revocationInfo = null;

CertJ certj = null;

CertPathCtx pathCtx = null;



try{



Provider memoryProvider = new MemoryDB("MemoryDB");

Provider pathProvider = new X509V1CertPath("Certificate Path Provider");

Provider[] providers = { memoryProvider, pathProvider};



certj = new CertJ(providers);

certj.setDevice("Java");



// load additional certificates such as certificates of the responder



// how the responder sign the request and verify response

X509Certificate respondersCert =
    CertUtilities.loadX509Certificate("C:\\certificate\\openxades.cer");

// respondersCA certificate is needed to verify the responder signature

X509Certificate respondersCACert =
    CertUtilities.loadX509Certificate("C:\\certificate\\openxadesCA.cer");





// Both responder certificates are trust anchors for path building. Only respondersCA is passed to
// the responder as its CA list.
X509Certificate[] trustedCerts = {respondersCert, respondersCACert};

X509Certificate[] respondersCACerts = {respondersCACert};

DatabaseService tmpDbService = (DatabaseService)certj.bindService(1, "MemoryDB");

// The checked certificate and the responder certificate go into this temporary database. Both the
// path context and the responder read from it.
tmpDbService.insertCertificate(cert);

tmpDbService.insertCertificate(respondersCert);



// The path is evaluated as of the moment of the call.
pathCtx = new CertPathCtx(4,

              trustedCerts,

              null,

              new Date(),

              tmpDbService);



// parameters for OCSP request

OCSPRequestControl ocspRequestControl = new OCSPRequestControl(cert, // certificate for which the status is requested

                   "SHA1/RSA/PKCS1Block01Pad", // method to sign the request

                   "SHA1", // message digest used to generate CertID for OCSP



                   null, // certificate for signing

                   null); // PrivateKey used for signing





// parameters for the responder.



String[] destList = uti.signer.Config.DestList;



// time of tolerance in order to avoid replay attacks,

// a responder whose response comes in a interval of toleranceTime is accepted (ms)

int timeOfTolerance = 1000 * 60 * 2;



// timeOfTolerance is 1000 * 60 * 2 = 120000 ms, two minutes.
OCSPResponder ocspResponder = new OCSPResponder(

  0, // method to choose the destination



  8, // maximum number od retries for each destination (1 for one retry)

  destList,

  null, // proxy settings

  ocspRequestControl,

  respondersCert, // X509Certificate used to verify the responder signature

  respondersCACerts, // X509Certificate used in exchange mode to verify responder signature

  tmpDbService,

  timeOfTolerance);



OCSP ocspProvider = new OCSP("OCSPProvider",

                 ocspResponder);

// Registered after the responder is fully configured and before checkCertRevocation runs.
certj.registerService(ocspProvider);



// get revocation information about the certificate

revocationInfo = certj.checkCertRevocation(pathCtx, cert);



if(revocationInfo.getStatus() == 0) {

System.out.println("Certificate " + cert + " is NOT revoked");

return true;

} else if(revocationInfo.getStatus() == 1) {

System.out.println("Certificate " + cert +  " is revoked");

return false;

} else if(revocationInfo.getStatus() == 2) {

System.out.println("Certificate " + cert +  " is unknown");

return false;

}



}catch(Exception ex){

ex.printStackTrace();



}



// Reached after an exception or a status other than 0, 1 or 2.
return false;

}

}

/*
 * Loads a local PKCS#12 file into an in-memory certificate database and lists the signature
 * certificates it holds. Every constructor funnels into readPKCS12, which sets the inherited certj
 * and dbService. getValidCertificates may only run after that, and it walks dbService from the
 * first certificate to the last.
 */
package uti.signer.SignatureCreator;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs12.PKCS12;
import com.rsa.certj.provider.db.MemoryDB;

import java.io.File;
import java.util.Vector;

import uti.signer.X509ExtensionsAnalyzer.X509ExtensionsAnalyzer;
import uti.signer.X509ExtensionsAnalyzer.ctX509Extensions;
import uti.signer.exceptions.PKCS12SignatureException;
import uti.util.Convert;

/*
 *  pregateste semnarea cu PKCS12 (fisier local), citind certificatele
 *  intr-o baza de date in memorie
 *
 */
public class PKCS12Signature extends SignatureCreator{
  private String filePath = null;

/**Constructor<br>
 * Instantiaza un obiect de tipul PKCS12Signature
 */
  public PKCS12Signature(String fileName, String password) throws PKCS12SignatureException{
    char[]passwordChar = Convert.stringToChar(password);
    readPKCS12(fileName, passwordChar);
  }
/**Constructor<br>
 * Instantiaza un obiect de tipul PKCS12Signature
 * */
  public PKCS12Signature(String fileName, char[]password) throws PKCS12SignatureException{
    readPKCS12(fileName, password);
  }

/**Constructor<br>
 * Instantiaza un obiect de tipul PKCS12Signature
 */
  public PKCS12Signature(String fileName, String password, int signatureType) throws PKCS12SignatureException{
    // The two constructors without this parameter leave signatureType as the superclass sets it.
    this.signatureType = signatureType;
    char[]passwordChar = Convert.stringToChar(password);
    readPKCS12(fileName, passwordChar);
  }

/**Constructor<br>
 * Instantiaza un obiect de tipul PKCS12Signature
 * */
  public PKCS12Signature(String fileName, char[]password, int signatureType) throws PKCS12SignatureException{
    this.signatureType = signatureType;
    readPKCS12(fileName, password);
  }

  private void readPKCS12(String fileName, char[]password) throws PKCS12SignatureException{
    try{
      File pkcs12File = new File(fileName);
      // Each object builds its own CertJ with only an in-memory provider, so certificates read by
      // another instance are not shared.
      Provider[] providers = { new MemoryDB("In-Memory Provider")};
      certj = new CertJ(providers);
      dbService = (DatabaseService)certj.bindServices(1);
      // Building the PKCS12 object with this dbService brings the file's contents into the
      // database; any failure reading the file is rethrown as PKCS12SignatureException with the
      // cause's message.
      PKCS12 p12 = new PKCS12(certj, dbService, password, pkcs12File);
      return;
    }catch(Exception ex){
      System.out.println("pkcs12Signature: fileRead error");
      throw new PKCS12SignatureException(ex.getMessage());
    }
  }
  public Vector getValidCertificates() throws Exception{
    Vector certs = new Vector();
    // Unlike the token version, an exception from any single certificate aborts the whole call
    // rather than skipping that certificate.
    Certificate tempCert = dbService.firstCertificate();
    X509ExtensionsAnalyzer extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate)tempCert, ctX509Extensions.ISSUER_NAME);
    if(extAnalyzer != null && extAnalyzer.isSignatureCertificate())
      certs.add(tempCert);
    // Results keep database order; nextCertificate returns null after the last entry.
    while((tempCert = dbService.nextCertificate()) != null){
      extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate)tempCert, ctX509Extensions.ISSUER_NAME);
      if(extAnalyzer != null && extAnalyzer.isSignatureCertificate())
        certs.add(tempCert);
    }
    return certs;
  }
}

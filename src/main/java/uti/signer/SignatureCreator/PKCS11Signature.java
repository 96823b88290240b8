/*
 * Opens a signing session on a hardware token through PKCS#11 and exposes the token's signature
 * certificates. Each constructor turns a dash label into null, then tries the three native
 * libraries in array order, moving on only when the previous attempt throws. A successful attempt
 * leaves the inherited certj and dbService bound to that token's certificate database.
 * getValidCertificates walks that database, and clearSessions closes and wipes the session
 * afterwards.
 */
package uti.signer.SignatureCreator;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.provider.db.pkcs11.PKCS11DB;
import com.rsa.jsafe.JSAFE_PKCS11SessionSpec;
import com.rsa.jsafe.JSAFE_Session;

import java.util.Vector;

import uti.signer.X509ExtensionsAnalyzer.X509ExtensionsAnalyzer;
import uti.signer.X509ExtensionsAnalyzer.ctX509Extensions;
import uti.signer.exceptions.PKCS11SignatureException;
import uti.util.Convert;

/**Extension pentru SignatureCreator.<br>
 * Citeste din token-urile cifratoare (Rainbow, Schlumberger, Alladin)<br>
 * certificatele de semnatura intr-un <b>Vector</b> pe care il furnizeaza prin <i>getValidCertificates</i><br>
 *
 */
public class PKCS11Signature extends SignatureCreator{
  /**
   * Native library names, indexed by the three TOKEN_ constants below; their order here is the
   * order in which the constructors try them.
   */
  private final static String[] PKCS11_LIBRARY_NAME = {"DKCK232", "slbCk.dll", "eTpkcs11.dll"};//rainbow, schlumberger, alladin
  private final int TOKEN_RAINBOW = 0;
  private final int TOKEN_SCHLUMBERGER = 1;
  private final int TOKEN_ALLADIN = 2;
  private JSAFE_PKCS11SessionSpec p11Spec;
  private JSAFE_Session p11Session;

/**Constructor<br>
 * Incearca pe rand bibliotecile PKCS11 pentru token-uri Rainbow, Schlumberger, Alladin<br>
 * @throws uti.signer.exceptions.PKCS11SignatureException
 */
  public PKCS11Signature(String tokenLabel, String password, int signatureType) throws PKCS11SignatureException{
    // tokenLabel must not be null; the dash is how a caller asks for no specific label, which the
    // session spec then receives as null.
    if(tokenLabel.compareTo("-") == 0)
      tokenLabel = null;
    char[]passwordChar = Convert.stringToChar(password);
    this.signatureType = signatureType;
    try{
      // Any exception moves on to the next library; only the failure of the last one escapes the
      // constructor, as PKCS11SignatureException.
      initPKCS11Signature(tokenLabel, passwordChar, TOKEN_RAINBOW); // rainbow iKey
    }catch(Exception rainbowIncorrect){
      try{
        initPKCS11Signature(tokenLabel, passwordChar, TOKEN_SCHLUMBERGER); //axalto eToken
      }catch(Exception axaltoInvalid){
        System.out.println("token alladin");
        initPKCS11Signature(tokenLabel, passwordChar, TOKEN_ALLADIN); //alladin eToken
      }
    }
  }

/**Constructor<br>
 * Incearca pe rand bibliotecile PKCS11 pentru token-uri Rainbow, Schlumberger, Alladin<br>
 * @throws uti.signer.exceptions.PKCS11SignatureException
 */
  public PKCS11Signature(String tokenLabel, char[]password, int signatureType) throws PKCS11SignatureException{
    if(tokenLabel.compareTo("-") == 0)
      tokenLabel = null;
    this.signatureType = signatureType;
    try{
      initPKCS11Signature(tokenLabel, password , TOKEN_RAINBOW); //rainbow iKey
    }catch(Exception e){
      try{
        initPKCS11Signature(tokenLabel, password, TOKEN_SCHLUMBERGER); // axalto iKey
      }catch(Exception axaltoInvalid){
        System.out.println("token alladin");
        initPKCS11Signature(tokenLabel, password, TOKEN_ALLADIN); //alladin eToken
      }
    }
  }

  private void initPKCS11Signature(String tokenLabel, char[] password, int pkcsTockenLibIndex) throws PKCS11SignatureException{
    try{
      // Each attempt overwrites the spec, session, certj and dbService, so fields left by a failed
      // library are replaced on the next try; the whole password array is passed, from offset 0 to
      // its length.
      p11Spec = new JSAFE_PKCS11SessionSpec(PKCS11_LIBRARY_NAME[pkcsTockenLibIndex], tokenLabel, password, 0, password.length);
      p11Session = JSAFE_Session.getInstance(p11Spec);
      System.out.println("pkcs11 2");
      JSAFE_Session[] sessions = {p11Session};
      Provider p11Provider = new PKCS11DB("PKCS 11 Database", p11Spec);
      Provider[] providers = {p11Provider};
      certj = new CertJ(providers);
      certj.setPKCS11Sessions(sessions);
      certj.setDevice("PKCS11/Java");
      dbService = (DatabaseService)certj.bindService(1, "PKCS 11 Database");
      System.out.println("pkcs11 3");
    }catch(Exception ex){
      System.out.println(new StringBuffer("p11 err: ").append(ex.getMessage()).toString());
      // Rethrowing with only the original message is what lets the constructors fall through to
      // the next library.
      throw new PKCS11SignatureException(ex.getMessage());
    }
  }

  protected void clearSessions(){
    // Needs a successful init, since p11Session is dereferenced; the session is closed before its
    // sensitive data is cleared, and CertJ is then left with no sessions.
    p11Session.closeSession();
    p11Session.clearSensitiveData();
    certj.setPKCS11Sessions(null);
  }
/**Metoda creeaza un vector cu certificatele de semnatura disponibile pe tokenul curent
 *
 * @return Certificatele de semnatura de pe token
 * @throws Exception
 */
  public Vector getValidCertificates() throws Exception{
    // Certificates stay in database order, and only those the analyzer marks as signature
    // certificates are kept; an empty vector means none qualified.
    Vector certOnToken = new Vector();
    X509ExtensionsAnalyzer extAnalyzer = null;
    Certificate tempCert = dbService.firstCertificate();
    try{
      extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate)tempCert, ctX509Extensions.ISSUER_NAME);
      if(extAnalyzer.isSignatureCertificate())
        certOnToken.add(tempCert);
    }catch(Exception ex){
      // A certificate that cannot be analysed is logged with index 0 and skipped, so one bad entry
      // does not lose the others.
      System.out.println(new StringBuffer("cert no: ")
          .append(0)
          .append(" err: ")
          .append(ex.getMessage())
          .toString());
    }


    // restul certificatelor; i este numarul certificatului curent
    int i = 1;
    // nextCertificate continues the cursor opened by firstCertificate and returns null after the
    // last entry, which ends the loop.
    while((tempCert = dbService.nextCertificate()) != null){
      try{
        extAnalyzer = new X509ExtensionsAnalyzer((X509Certificate)tempCert, ctX509Extensions.ISSUER_NAME);
        if(extAnalyzer.isSignatureCertificate())
          certOnToken.add(tempCert);
      }catch(Exception e){
        System.out.println(new StringBuffer("cert NO:")
            .append(i)
            .append(" err: ")
            .append(e.getMessage())
            .toString());
        //ignoram erroare
      }
      // The counter rises for every certificate, kept or not, so logged numbers match database
      // positions; the second certificate logs as 1.
      i++;
    }
    return certOnToken;
  }
}

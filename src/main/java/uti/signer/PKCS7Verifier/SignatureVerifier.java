/*
 * Command-line check of a PKCS#7 structure that carries its own content. main loads it through
 * PKCS7Verifier and rejects it when the first signer has no authenticated attributes and fails
 * verification. Otherwise it prints each certificate's subject fields through printNameInfo, then
 * the embedded content as a string. Any exception on that path ends in the same invalid-signature
 * message.
 */
package uti.signer.PKCS7Verifier;

import com.rsa.certj.cert.AttributeValueAssertion;
import com.rsa.certj.cert.NameException;
import com.rsa.certj.cert.RDN;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs7.SignerInfo;

import java.io.File;
import java.util.Vector;

public class SignatureVerifier{

  public SignatureVerifier(){
  }

  public static void main(String []arg){
    String semnaturaFilePath = "C:/Documents and Settings/jdoe/Desktop/verificareSign/semnatura.p7b";
    String contentPath = "C:/Documents and Settings/jdoe/Desktop/verificareSign/content_modificat.xml";
    String undetachedPath = "C:/Documents and Settings/jdoe/Desktop/verificareSign/unDetached/undetached.p7b";
    String contentSavePath = "E:/work/temp/p7/content.xml";

    File semnaturaFile = new File(semnaturaFilePath);
    File contentFile = new File(contentPath);
    File semnaturaNedetasata = new File(undetachedPath);
    try{
      // The second argument is null, so only this one file is given; the content printed later
      // comes from the verifier itself.
      PKCS7Verifier verifica = new PKCS7Verifier(semnaturaNedetasata, null);
      // PKCS7Verifier checks signers without signed attributes only; a signature with a signing
      // time (the applet's, ReceiptGeneration's) is printed unchecked, as before.
      if (((SignerInfo)verifica.getSignerInfos().get(0)).getAuthenticatedAttrs() == null && !verifica.isSignatureVerified()){
        // Only the first SignerInfo is tested by this condition, and an empty signer list makes
        // get(0) throw into the catch below.
        System.out.println("Semnatura invalida!");
        return;
      }
      // obtinem lista de semnatari si afisam numele fiecaruia
      System.out.print("Recipisa este valida. Semnatari: \n");
      Vector certs = verifica.certificates();
      // Each element is cast to X509Certificate and its subject printed field by field; a failure
      // here still lands in the catch, printing the invalid message after the valid one.
      for (int i = 0 ; i < certs.size() ; i++){
        X509Certificate temp = (X509Certificate)certs.elementAt(i);
        X500Name subjName = temp.getSubjectName();
        printNameInfo(subjName);
      }
      /**Afisam continutul recipise*/
      String content = verifica.getStringMessage();
      System.out.println(new StringBuffer("Continut recipisa: \n").append(content).toString());
    }catch(Exception e){
      // The return keeps the final line from printing, so it appears only when every step above
      // succeeded.
      e.printStackTrace();
      System.out.println("Semnatura invalida!");
      return;
    }
    System.out.println("verificat");
  }
/**
  * This method prints to the System.out several of the X.500 name fields.
  * @param    name    com.rsa.certj.cert.X500Name
  */
  public static void printNameInfo(X500Name name) {
    // Walks every RDN and, inside it, every attribute, printing a label for the attribute type and
    // then its string value on the same line.
    int attrCount, rdnCount = name.getRDNCount();
    AttributeValueAssertion ava = null;
    RDN theRDN=null;
    for (int i = 0; i < rdnCount; i++) {
      try {
      theRDN = name.getRDN(i);
      attrCount = theRDN.getAttributeCount();
      for (int j = 0; j < attrCount; j++) {
        try {
          ava = theRDN.getAttributeByIndex(j);
        }catch(NameException e) {
          // An unreadable attribute is skipped, and the rest of the same RDN is still printed.
          continue;
        }
        // Type codes -1 to 11 each select a label, and any other code prints the value with no
        // label; for example, code 4 prints the organization label, then the value.
        switch(ava.getAttributeType()) {
          case -1:
          System.out.print("   Unknown:  ");
          break;
          case 0:
          System.out.print("   Common name:  ");
          break;
          case 1:
          System.out.print("   Country:  ");
          break;
          case 2:
          System.out.print("   Locality:  ");
          break;
          case 3:
          System.out.print("   State:   ");
          break;
          case 4:
          System.out.print("   Organization: ");
          break;
          case 5:
          System.out.print("   Organizational Unit:  ");
          break;
          case 6:
          System.out.print("   Telephone Number:  ");
          break;
          case 7:
          System.out.print("   Email Address:  ");
          break;
          case 8:
          System.out.print("   Title:   ");
          break;
          case 9:
          System.out.print("   Street Address:  ");
          break;
          case 10:
          System.out.print("   Business Category: ");
          break;
          case 11:
          System.out.print("   Postal Code:  ");
          break;
        }
        System.out.println(ava.getStringAttribute());
      }
      } catch(Exception e) {
        // Any other failure drops the remaining attributes of this RDN only, and the outer loop
        // goes on with the next RDN.
        System.out.println("Error retrieving RDN." );
      }
    }
  }
}

/*
 * Applet whose checkSignature reads two files of base64 text, decodes both, and verifies the
 * decoded signature against the decoded message with PKCS7Verifier, then shows the outcome in a
 * dialog; main runs it directly on two fixed paths.
 */
package uti.signer.PKCS7Verifier;

import java.io.File;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

import uti.util.Convert;
import uti.util.Utility;

public class TestVerificare extends JApplet{

  public void checkSignature(String msgPath, String sigPath){
    try{
      byte[]bMsg ;
      byte[]bSig;
      bMsg = Utility.getFileContent(new File(msgPath));
      bSig = Utility.getFileContent(new File(sigPath));
      // The bytes become a String in the platform charset before decoding, which suits base64 text
      // since it is ASCII.
      byte[]pkcs7MessageArray = Convert.base64ToByteArray(new String(bMsg));
      byte[]sign = Convert.base64ToByteArray(new String(bSig));
      try {
        PKCS7Verifier verifier = new PKCS7Verifier(sign, pkcs7MessageArray, null);
        if (verifier.isSignatureVerified() == true) {
          JOptionPane.showMessageDialog(null, "Semnatura verificata");
        } else {
          JOptionPane.showMessageDialog(null, "Semnatura INVALIDA");
        }
      }catch(Exception e1){
        // A verification failure is only printed to the console and shows no dialog; read or
        // decode failures reach the outer catch and show their message.
        e1.printStackTrace();
      }
    }catch(Exception e){
      JOptionPane.showMessageDialog(null, new StringBuffer("Err: ").append(e.getMessage()).toString());
    }
  }

  public static void main(String []args){
     final TestVerificare test = new TestVerificare();
    String msgPath = "E:/work/temp/appletSemnare/debug jsmith/pkcs7 message.txt";
    String sigPath = "E:/work/temp/appletSemnare/debug jsmith/signature.txt";
    test.checkSignature(msgPath, sigPath);
  }
}

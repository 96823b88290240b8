/*
 * Signs a fixed text message as a PKCS#7 SignedData with two signers whose certificates come from
 * a PKCS#11 token, writes the DER encoding to a file, and checks it with PKCS7Verifier. main
 * builds an instance and calls go, which first opens a token session and registers a PKCS11DB
 * provider with CertJ, then collects the token certificates that X509ExtensionsAnalyzer accepts as
 * signature certificates. The first two collected certificates become the signers and the trusted
 * certificates of the CertPathCtx used to build the message, whose content comes from
 * createDataMessage. decode is a separate path that parses an encoding with in-memory providers
 * and checks each of two signer digests against the raw content, using the matching embedded
 * certificate's public key.
 */
package uti.signer;

import com.rsa.certj.CertJ;
import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.attributes.SigningTime;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.Data;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.certj.pkcs7.SignedData;
import com.rsa.certj.pkcs7.SignerInfo;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.provider.db.pkcs11.PKCS11DB;
import com.rsa.certj.provider.path.PKIXCertPath;
import com.rsa.certj.provider.revocation.CRLCertStatus;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PKCS11SessionSpec;
import com.rsa.jsafe.JSAFE_PrivateKey;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_Session;
import com.rsa.jsafe.JSAFE_Signature;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.Vector;

import uti.signer.PKCS7Verifier.PKCS7Verifier;
import uti.signer.X509ExtensionsAnalyzer.X509ExtensionsAnalyzer;
import uti.util.Convert;

/**
* This class demonstrates how to generate and verify a CMS message using a
* SignedData object and the com.rsa.certj.certj
*/
public class P11SignedData {

    /**
     * Simply instantiates this program and calls its go() method.
     **/
    public static void main(String[] args) throws Exception {
        // go rethrows every exception it catches, so main ends with that exception.
        P11SignedData p11db = new P11SignedData();
        p11db.go();
    }

    /**
     * The main program: creates generates and then verifies a SignedData
     * message.
     *
     **/
    public void go()  throws Exception
    {
        // This first CertJ has no providers and holds the token session only until it is replaced
        // when the provider is registered below.
        CertJ certJ=new CertJ();

        CertPathCtx pathCtx          = null;
        Certificate signerCert       = null;
        JSAFE_PrivateKey signerKey   = null;
        X500Name signerName          = null;
        DatabaseService dbService     = null;
        
        
        // Holds only certificates that X509ExtensionsAnalyzer reports as signature certificates;
        // later code reads indices 0 and 1, so the token must hold at least two such certificates
        // or Vector.get throws ArrayIndexOutOfBoundsException.
        Vector certs=new Vector();
        byte[] signerNumber;
        

        // Perform the PKCS11 session initialization.
        try {
            // Some of these arguments are specific to the PKCS11 token you are
            // using.
           
            String libName = "DKCK232";
           
            String tokenLabel = "SignToken";
            char []passPhrase = {'0','0','0','0'};

            System.out.println("Instantiating the JSAFE_PKCS11SessionSpec object.");
            // The pass phrase array and the range 0 to passPhrase.length give the PIN characters;
            // these, the library name and the token label must match the installed PKCS#11 token.
            JSAFE_PKCS11SessionSpec  p11Spec = new JSAFE_PKCS11SessionSpec(
                libName, tokenLabel, passPhrase, 0, passPhrase.length);

           
            // Set up a reference to the native session
            JSAFE_Session p11Session = JSAFE_Session.getInstance(p11Spec);
            JSAFE_Session sessions[] = { p11Session };
            certJ.setPKCS11Sessions(sessions);

            certJ.setDevice("PKCS11/Java");

            // Instantiate a PKCS11DB provider and register it with CertJ.
            System.out.println("Instantiating PKCS11DB provider.");
            // The provider name given here is the same string later passed to bindService, which
            // is how the database service is found.
            Provider p11Provider = new PKCS11DB ("PKCS 11 Database", p11Spec);
            Provider providers[] = { p11Provider };

            System.out.println("Registering the PKCS11DB provider.");
            // The CertJ built with the provider list replaces the earlier instance, so the session
            // array and device are set again on this new instance.
            certJ = new CertJ (providers);

            certJ.setPKCS11Sessions (sessions);
            certJ.setDevice("PKCS11/Java");
 

           
            Certificate cert = null;
            JSAFE_PrivateKey key = null;
            // 1 = database service
            dbService = (DatabaseService) certJ.bindService(1,"PKCS 11 Database");
            
            signerCert = dbService.firstCertificate();
            // firstCertificate is called again to start the walk that feeds the filter;
            // nextCertificate then continues until it returns null, so each token certificate is
            // examined once.
            cert=dbService.firstCertificate();
            X509ExtensionsAnalyzer extAnalyzer =new X509ExtensionsAnalyzer((X509Certificate)cert,null);
            if (extAnalyzer.isSignatureCertificate())
                certs.add(cert);
            
           
            while ((cert = dbService.nextCertificate()) != null) {
                extAnalyzer=new X509ExtensionsAnalyzer((X509Certificate)cert,null);
                if (extAnalyzer.isSignatureCertificate())
                    certs.add(cert);
                
            }
          
            // The first accepted certificate is the first signer; its issuer name and serial
            // number below form the issuerAndSerialNumber that identifies it in its SignerInfo.
            signerCert = (Certificate)certs.get(0);
            
            /* build and parse issuerAndSerialNumber info */
            // identifies the signer
                signerName = new X500Name();
                    signerName = ((X509Certificate)signerCert).getIssuerName();
                            
                    /*contains the value of the serial number of the certificate*/
                   
                   signerNumber=(((X509Certificate)signerCert).getSerialNumber());

            // certs trebuie sa aiba cel putin 2 elemente
            Certificate[] trustCerts = { signerCert,(Certificate)certs.get(1) };
            // 4 = trust certificates supplied externally
            pathCtx = new CertPathCtx
                (4, trustCerts, null,
                 new java.util.Date(), dbService);
         
        } catch (CertJException anyCertJ) {
            // The exception is logged and rethrown, so go stops before any message is built.
            anyCertJ.printStackTrace();
            System.out.println
                ("Exception caught while registering PKCS11DB object.");
            throw anyCertJ;
        }
       
        try {
       
            System.out.println("Encoding...");
            System.out.println("===========");

            System.out.println
                ("Getting a com.rsa.certj.pkcs7.SignedData object...");
            
            // introducem o variabila de tip ContentInfo
            SignedData data = (SignedData)ContentInfo.getInstance
                (ContentInfo.SIGNED_DATA, certJ, pathCtx);
                       
            System.out.println("Creating a Data message and setting it.");
            // The content is a DATA ContentInfo, and the SignedData receives it before any signer
            // is added.
            ContentInfo content = createDataMessage();
           
            data.setContentInfo(content);

            System.out.println();

            System.out.println
                ("Adding signer information to the SignedData object.");
           

            try {
                SignerInfo       signer;
               
                signer = new SignerInfo();
    
                // The serial-number bytes are passed with offset 0 and their full length.
                signer.setIssuerAndSerialNumber
                  (signerName, signerNumber, 0, signerNumber.length);
                signer.setEncryptionAlgorithm("RSA");
                 
                signer.setDigestAlgorithm("SHA1");

                data.addSignerInfo(signer);
                // A second SignerInfo for the second accepted certificate uses MD5 instead of
                // SHA1, so the message carries two signatures over the same content with different
                // digests; decode reads signers in exactly this order.
                signer=new SignerInfo();
                signer.setIssuerAndSerialNumber((((X509Certificate)certs.get(1)).getIssuerName()),(((X509Certificate)certs.get(1)).getSerialNumber()),0,((X509Certificate)certs.get(1)).getSerialNumber().length);
                
                signer.setEncryptionAlgorithm("RSA");
                 
                signer.setDigestAlgorithm("MD5");

                data.addSignerInfo(signer);

            } catch (Exception anyException) {
                System.out.println
                    ("Caught an exception generating signers list.");
                anyException.printStackTrace();
                throw anyException;
            }
            // Both signer certificates are embedded, and decode searches them to match each
            // SignerInfo.
            data.addCertificate((X509Certificate)signerCert);
            data.addCertificate((X509Certificate)certs.get(1));

           

            // The DER length is queried first so that the buffer can be allocated at exactly that
            // size before writeMessage fills it from offset 0.
            int contentInfoEncodingLen = data.getContentInfoDERLen();

            System.out.println(contentInfoEncodingLen + " bytes.");

            byte[] contentInfoEncoding = new byte[contentInfoEncodingLen]; 

            System.out.println("Writing message...");
            data.writeMessage(contentInfoEncoding, 0);
            // The encoding is saved to a fixed path at the root of drive C, so this run needs
            // write access there.
            java.io.FileOutputStream fos=new java.io.FileOutputStream("C:\\test.p7b");
            fos.write(contentInfoEncoding);
            fos.close();
            String encodedText=new String (contentInfoEncoding);
            
            Certificate []trust={signerCert};
            // Verification is given only the first signer certificate as trusted, and its result
            // is printed.
            PKCS7Verifier pkcs=new PKCS7Verifier(contentInfoEncoding,trust);
            System.out.println(pkcs.isSignatureVerified()+"");

        } catch (PKCS7Exception pkcs7Exception) {
            System.out.println
                ("Caught an exception during PKCS7 SignedData example.");
            pkcs7Exception.printStackTrace();
            throw pkcs7Exception;
        }
    }
    
    /**
     * Utility method to create a <CODE>ContentInfo</CODE> object
     * that encapsulates the message to be signed.
     *
     **/
    public ContentInfo createDataMessage() throws PKCS7Exception
        {
        // msg.length() counts characters; it equals the byte count from getBytes because every
        // character of this text encodes as one byte.
        String msg = "Cica acuma merge verificare. Interesant nu";
            ContentInfo data = null;

            try {
                // Plain DATA content needs no CertJ or path context, hence the two nulls.
                data = ContentInfo.getInstance
                    (ContentInfo.DATA, null, null);

                ((Data)data).setContent(msg.getBytes(), 0, msg.length());

            } catch (PKCS7Exception anyException) {

                System.out.println("Caught an exception creating data message.");
                anyException.printStackTrace();
                throw anyException;
            }
            
            return data;
        }
 public X501Attributes createAuthenticatedAttributes() {
          // Builds an attribute set holding a single SigningTime taken at the moment of the call.
          X501Attributes attrs = new X501Attributes();
          SigningTime signingTime = new SigningTime(new java.util.Date());
          attrs.addAttribute(signingTime);
          return (attrs);
        }
    
 public void decode (byte[] contentInfoEncoding, Certificate cert) {
           try {
                     
             // Instanatiate some needed service providers ...
             Provider memoryDB = new MemoryDB ("MemoryDB");
             // In-memory database, PKIX path and CRL status providers stand in for the token, so
             // decoding needs no token.
             Provider pkixCertPathProvider = new PKIXCertPath ("PKIX Cert Path Verifier");
             Provider certStatusProvider = new CRLCertStatus ("Cert Status Provider");
       
             // Register the providers with CertJ
             Provider providers[] = { memoryDB,
                                      pkixCertPathProvider,
                                      certStatusProvider };
             CertJ certj = new CertJ (providers);
       
             // Bind a database service from the database provider
             DatabaseService dbService = (DatabaseService)
               certj.bindServices (1);
       
             // Add trusted certs to CTX, create CTX with that
             // trusted certs will be the signer cert that was passed in
       
             Certificate[] trustCerts = { cert };
             // The supplied certificate is the only trusted certificate, and the validation time
             // is the current moment.
             CertPathCtx pathCtx = new CertPathCtx
               (4, trustCerts, null,
                new java.util.Date(), dbService);
       
             // Decoding starts here
             System.out.println ("Decoding...");
             System.out.println ("===========");
       
             SignedData data = (SignedData)ContentInfo.getInstance
               (ContentInfo.SIGNED_DATA, certj, pathCtx);
       
             System.out.println ("Reading content...");
       
             // readInit parses the whole buffer and readFinal completes the read; content and
             // signer data are read only after both calls.
             data.readInit(contentInfoEncoding, 0, contentInfoEncoding.length);
       
             System.out.println ("Done reading content.");
             data.readFinal();
       
             ContentInfo content = data.getContent();
             byte[] contentData = null;
      
             // contentData is filled only for DATA content, and the digest checks below read it.
             if (content.getContentType() == ContentInfo.DATA) {
                   contentData = ((Data)content).getData();
               }
        	                   
                                        

             // Exactly two signer infos are read, at indices 0 and 1, matching the two signers
             // that go writes.
             Vector signerInfos = data.getSignerInfos();
             SignerInfo sgInfo=(SignerInfo) signerInfos.get(0);
             byte[] encryptedDigest=sgInfo.getEncryptedDigest();
             SignerInfo sgInfo1=(SignerInfo) signerInfos.get(1);
             byte[] encryptedDigest1=sgInfo1.getEncryptedDigest();
             Vector certificateVector = data.getCertificates();
             // each signer is checked with its own certificate (by issuer and serial number) and digest
             Certificate retrivedCert = null, retrivedCert1 = null;
             // Each embedded certificate is compared with both signers' issuerAndSerialNumber
             // through Convert.cmpByte; if several certificates match, the last one in the vector
             // is kept.
             for (int i = 0; i < certificateVector.size(); i++) {
               X509Certificate c = (X509Certificate) certificateVector.get(i);
               if (Convert.cmpByte(c.getIssuerAndSerialNumber(), sgInfo.getIssuerAndSerialNumber())) retrivedCert = c;
               if (Convert.cmpByte(c.getIssuerAndSerialNumber(), sgInfo1.getIssuerAndSerialNumber())) retrivedCert1 = c;
             }
               
              // The transformation name is built from the signer's own digest algorithm, so with a
              // digest name of SHA1 it reads SHA1/RSA/PKCS1Block01Pad and each signature is
              // checked with the digest it was made with.
              JSAFE_Signature verifier = JSAFE_Signature.getInstance (sgInfo.getDigestAlgorithmName() + "/RSA/PKCS1Block01Pad", "Java");
              JSAFE_PublicKey publicKey = retrivedCert.getSubjectPublicKey ("Java");
              verifier.verifyInit (publicKey, null, null);
              
              // The signature is checked over the raw content bytes and not over authenticated
              // attributes, matching signers that go builds without such attributes.
              verifier.verifyUpdate(contentData, 0, contentData.length);
              
      		if (verifier.verifyFinal(encryptedDigest, 0, encryptedDigest.length)) 
      			System.out.println("MERGE BA SEMNAREA");
     		else
     			System.out.println("INCA NU");
     		
     		System.out.println("______________________________________________________________________-");
              // A new verifier is created for the second signer because its digest algorithm and
              // public key differ from the first.
              verifier = JSAFE_Signature.getInstance (sgInfo1.getDigestAlgorithmName() + "/RSA/PKCS1Block01Pad", "Java");
              verifier.verifyInit (retrivedCert1.getSubjectPublicKey ("Java"), null, null);
              
              verifier.verifyUpdate(contentData, 0, contentData.length);
              
      		if (verifier.verifyFinal(encryptedDigest1, 0, encryptedDigest1.length)) 
      			System.out.println("MERGE BA SEMNAREA");
     		else
     			System.out.println("INCA NU");
     		
     		
           } catch (Exception ex) {
             ex.printStackTrace();
           }
         }
 
    
}

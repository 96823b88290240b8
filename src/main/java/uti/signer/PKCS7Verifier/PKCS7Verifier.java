/*
 * Parses a PKCS#7 signed-data message with RSA Cert-J and checks each signer's signature over the
 * content. Every constructor stores the message bytes, records whether trusted certificates were
 * given, and calls initializePKCS7Verifier, which creates the toolkit, reads the message in
 * chunks, and caches its certificates, signer infos and content. The detached-content constructor
 * supplies the content up front instead of taking it from the message. isSignatureVerified and
 * getSignerInfoNotVerifing match each signer to an embedded certificate by issuer and serial
 * number, verify the signature over the cached content, and collect failing signers in a shared
 * list.
 */
package uti.signer.PKCS7Verifier;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.InvalidParameterException;
import com.rsa.certj.Provider;
import com.rsa.certj.ProviderManagementException;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.CertificateException;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.Data;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.certj.pkcs7.SignedData;
import com.rsa.certj.pkcs7.SignerInfo;
import com.rsa.certj.provider.db.MemoryDB;
import com.rsa.certj.provider.path.PKIXCertPath;
import com.rsa.certj.provider.revocation.CRLCertStatus;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PublicKey;
import com.rsa.jsafe.JSAFE_Signature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import uti.signer.exceptions.PKCS7VerifierException;
import uti.util.Convert;
import uti.util.Utility;

public class PKCS7Verifier {

    /**
     * Chunk size in bytes for feeding the message to the parser; a message of at most this length
     * is passed whole to readInit.
     */
    private static final int BUFFER_SIZE = 16384;
    private byte[] pkcs7Message;
    private Certificate[] trustedCertificate;
    private SignedData signedData;
    private byte[] contentData = null;
    /**
     * Certificates embedded in the message, cached after reading and searched by
     * selectCertificateByIssuerAndSerial.
     */
    private Vector certificates;
    private Vector signerInfos;
    /**
     * Filled by isSignatureVerified and by the uncached branch of getSignerInfoNotVerifing, each
     * of which clears it first.
     */
    private Vector signersThatDoNotVerify = new Vector();
    boolean signatureVerifiedCalled = false;               //  FLag asociat cu functia isSignatureVerified
    boolean flag_detachedSignature = false;                //  Variabila reprezentand daca mesajul de la intrare are sau nu si content
    boolean flag_checkChainValidity = true;                //  Variabila reprezentand daca se face sau nu verificare de lant. se face by default

    /**
     * Null trusted certificates turn chain checking off, so no path context is built during
     * initialization.
     */
    public PKCS7Verifier(byte[] pkcs7Message, Certificate[] trustedCertificate) throws PKCS7VerifierException {
        this.pkcs7Message = pkcs7Message;
        if (trustedCertificate != null) {
            this.trustedCertificate = trustedCertificate;
            this.flag_checkChainValidity = true;
        } else {
            this.flag_checkChainValidity = false;
        }
        initializePKCS7Verifier();
    }

    /**
     * The supplied content is kept as given and wrapped as DATA content before the message is
     * read. getContentData is consulted only if the given content is null.
     */
    public PKCS7Verifier(byte[] pkcs7Message, byte[] messageContent, Certificate[] trustedCertificate) throws PKCS7VerifierException {
        this.pkcs7Message = pkcs7Message;

        if (trustedCertificate != null) {
            this.trustedCertificate = trustedCertificate;
            this.flag_checkChainValidity = true;
        } else {
            this.flag_checkChainValidity = false;
        }

        contentData = messageContent;
        this.flag_detachedSignature = true;
        initializePKCS7Verifier();
    }

    /*
     * Initializate the PKCS7 Verifier 
     * This also is the CertJ Init function 
     *
     */
    private void initializePKCS7Verifier() throws PKCS7VerifierException {
        try {
            CertJ certJ = createCertJ();

            DatabaseService dbService = (DatabaseService) certJ.bindServices(1);
            CertPathCtx pathCtx = null;
            // With trusted certificates, a path context holding them and the current date is given
            // to the SignedData instance; without them the instance is created with no path
            // context.
            if (this.flag_checkChainValidity) {
                pathCtx = new CertPathCtx(4, this.trustedCertificate, null, new Date(), dbService);
                this.signedData = (SignedData) ContentInfo.getInstance(ContentInfo.SIGNED_DATA, certJ, pathCtx);
            } else {
                signedData = (SignedData) ContentInfo.getInstance(ContentInfo.SIGNED_DATA, certJ, null);
            }
            // The supplied content is attached to the SignedData instance before the message is
            // read below.
            if (flag_detachedSignature) {
                signedData.setContentInfo(Utility.createDataMessage(contentData));
            }

            // The lookups that follow come after readPKCS7Message because they query the parsed
            // message.
            this.readPKCS7Message();
            this.certificates = getCertificates();
            // getSignerInfos throws when the message has no signers, so a constructed verifier
            // always holds at least one signer info.
            this.signerInfos = getSignerInfos();
            if (contentData == null) {
                contentData = getContentData();
            }

        } catch (InvalidParameterException ipEx) {
            ipEx.printStackTrace();
            // Library exceptions are wrapped keeping only their message text.
            throw new PKCS7VerifierException(ipEx.getMessage());

        } catch (ProviderManagementException pmEx) {
            pmEx.printStackTrace();
            throw new PKCS7VerifierException(pmEx.getMessage());

        } catch (PKCS7Exception pkcs7Ex) {
            pkcs7Ex.printStackTrace();
            throw new PKCS7VerifierException(pkcs7Ex.getMessage());


        } catch (Exception e) {
            e.printStackTrace();
            // A PKCS7VerifierException raised inside, such as the unsupported content error,
            // passes through unchanged instead of being wrapped again.
            if (e instanceof PKCS7VerifierException) {
                throw (PKCS7VerifierException) e;
            }
            throw new PKCS7VerifierException(e.getMessage());
        }
    }

    /**
     * Reads the whole file into memory through Utility.getFileContent before parsing.
     */
    public PKCS7Verifier(File pkcs7File, Certificate[] trustedCertificate) throws PKCS7VerifierException, FileNotFoundException, IOException {
        this.pkcs7Message = Utility.getFileContent(pkcs7File);
        if (trustedCertificate != null) {
            this.flag_checkChainValidity = true;
            this.trustedCertificate = trustedCertificate;
        } else {
            this.flag_checkChainValidity = false;
        }
        initializePKCS7Verifier();
    }

    public PKCS7Verifier(String message, Certificate[] trustedCertificate) throws PKCS7VerifierException, FileNotFoundException, IOException {
        // The string becomes bytes in the platform default charset.
        this.pkcs7Message = message.getBytes();
        if (trustedCertificate != null) {
            this.trustedCertificate = trustedCertificate;
            this.flag_checkChainValidity = true;
        } else {
            this.flag_checkChainValidity = false;
        }
        initializePKCS7Verifier();
    }

    /*
     * Set the providers for the CertJ Toolkit
     *
     */
    private CertJ createCertJ() throws InvalidParameterException, ProviderManagementException {
        Provider memoryDB = new MemoryDB("MemoryDB");
        Provider pkixCertPathProvider = new PKIXCertPath("PKIXCertPathVerifier"); //(validates chains)
        Provider certStatusProvider = new CRLCertStatus("CertStatusProvider"); //(check revocation via CRL)
        Provider[] providers = {memoryDB, pkixCertPathProvider, certStatusProvider};
        return new CertJ(providers);
    }

    /**
     * Runs every signer through signatureVerifier, records those that fail, and sets the flag that
     * lets getSignerInfoNotVerifing reuse the list. A signer whose verification throws ends the
     * loop, and the exception propagates with the flag left unchanged.
     */
    public boolean isSignatureVerified() throws PKCS7VerifierException {
        boolean finalValue = false;

        this.signersThatDoNotVerify.clear();
        if (this.signerInfos != null) {
            for (int i = 0; i < this.signerInfos.size(); i++) {
                SignerInfo sgInfo = (SignerInfo) this.signerInfos.get(i);
                Certificate cert = selectCertificateByIssuerAndSerial(sgInfo);
                // The i == 0 term seeds the running result with the first signer's outcome. For
                // signers that give true, false, true, the result goes true, false, false.
                boolean verified = signatureVerifier(cert, sgInfo);
                // every signer has to verify
                finalValue = (i == 0 || finalValue) && verified;
                if (!verified) {
                    this.signersThatDoNotVerify.add(sgInfo);
                }
            }
        }
        this.signatureVerifiedCalled = true;
        return finalValue;
    }

    /**
     * Once isSignatureVerified has run, returns a fresh array of its recorded failures. Otherwise
     * it verifies every signer itself but leaves the flag unset, so a later call repeats the work.
     */
    public SignerInfo[] getSignerInfoNotVerifing() throws PKCS7VerifierException {
        if (this.signatureVerifiedCalled == true) {
            SignerInfo[] signerInfos = new SignerInfo[this.signersThatDoNotVerify.size()];
            for (int i = 0; i < this.signersThatDoNotVerify.size(); i++) {
                signerInfos[i] = (SignerInfo) this.signersThatDoNotVerify.get(i);
            }
            return signerInfos;
        } else {
            this.signersThatDoNotVerify.clear();
            for (int i = 0; i < this.signerInfos.size(); i++) {
                SignerInfo sgInfo = (SignerInfo) this.signerInfos.get(i);
                Certificate cert = selectCertificateByIssuerAndSerial(sgInfo);
                boolean verified = signatureVerifier(cert, sgInfo);
                if (!verified) {
                    this.signersThatDoNotVerify.add(sgInfo);
                }
            }
            SignerInfo[] signerInfos = new SignerInfo[this.signersThatDoNotVerify.size()];
            for (int i = 0; i < this.signersThatDoNotVerify.size(); i++) {
                signerInfos[i] = (SignerInfo) this.signersThatDoNotVerify.get(i);
            }
            return signerInfos;
        }
    }

    public void clearSensitiveData() {
        this.signedData.clearSensitiveData();
    }

    /**
     * Authenticated attributes are rejected, so the signature is checked directly over the raw
     * content bytes. The transformation joins the signer's digest and encryption algorithm names;
     * names SHA1 and RSA give "SHA1/RSA/PKCS1Block01Pad". Any failure, including a null
     * certificate when no embedded certificate matches the signer, is rethrown as
     * PKCS7VerifierException carrying only the original message.
     */
    private boolean signatureVerifier(Certificate cert, SignerInfo sgInfo) throws PKCS7VerifierException {
        JSAFE_PublicKey publicKey;
        byte[] encryptedDigest = sgInfo.getEncryptedDigest();

        try {
            if (sgInfo.getAuthenticatedAttrs() != null) {
                throw new PKCS7VerifierException("Attributes detected. Authenticated attributes are not supported in this version");
            } else {
                String transformation=sgInfo.getDigestAlgorithmName()+"/"+sgInfo.getEncryptionAlgorithmName()+"/PKCS1Block01Pad";
                JSAFE_Signature verifier = JSAFE_Signature.getInstance(transformation, "Java");

                publicKey = cert.getSubjectPublicKey("Java");
                verifier.verifyInit(publicKey, null, null);
                verifier.verifyUpdate(contentData, 0, contentData.length);
                boolean verified = verifier.verifyFinal(encryptedDigest, 0, encryptedDigest.length);

                verifier.clearSensitiveData();
                return verified;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw new PKCS7VerifierException(ex.getMessage());
        }
    }

    /*
     * Reads the PKCS7 from input stream into the Signed Data Object
     *
     */
    private void readPKCS7Message() throws PKCS7VerifierException {
        // Feeds the message to the parser in chunks of at most BUFFER_SIZE bytes: readInit takes
        // the first chunk, readUpdate takes the rest, then readFinal runs. A 40000-byte message is
        // passed as bytes 0 to 16384, 16384 to 32768, and 32768 to 40000.
        try {
            int msgLenght = pkcs7Message.length; // Get the message lenght
            int offset = msgLenght <= BUFFER_SIZE ? msgLenght : BUFFER_SIZE; // If message lenght is at most 16384 bytes then read it in a shot else read the first 16K of the message
            this.signedData.readInit(pkcs7Message, 0, offset);    // Initialize the ReadUpdate sequence ReadInit
            // A message of 16384 bytes or fewer is consumed entirely by readInit, so offset
            // becomes length + 1 and readUpdate is never called.
            offset = offset == msgLenght ? offset + 1 : offset; // Step past the end so the loop is skipped when everything was read
            while (offset <= msgLenght) { // If the offset did not reach the end then
                int readBytes;
                // A remaining length of exactly BUFFER_SIZE also takes this branch: for 32768
                // bytes the second chunk reads 16384 and the loop then ends.
                if ((offset + BUFFER_SIZE) >= msgLenght) { // Last chunk to read
                    readBytes = (msgLenght - offset);
                } else { // Read the default lenght
                    readBytes = BUFFER_SIZE;
                }
                this.signedData.readUpdate(this.pkcs7Message, offset, readBytes); // Make ReadUpdate
                offset += readBytes;
                // Pushing offset one past the length is what ends the loop once the final chunk
                // has been read.
                offset = offset == msgLenght ? offset + 1 : offset;
            }
            this.signedData.readFinal(); // Make ReadFinal
        } catch (PKCS7Exception ex) {
            ex.printStackTrace();
            throw new PKCS7VerifierException(ex.getMessage());
        }
    }

    private Vector getCertificates() throws PKCS7VerifierException {
        try {
            return this.signedData.getCertificates();
        } catch (PKCS7Exception ex) {
            ex.printStackTrace();
            throw new PKCS7VerifierException(ex.getMessage());
        }
    }

    public Vector getSignerInfos() throws PKCS7VerifierException {
        Vector signerVector = this.signedData.getSignerInfos();
        if (signerVector != null && signerVector.size() > 0) {
            return signerVector;
        } else {
            throw new PKCS7VerifierException("No signers found in the PKCS7 message");
        }
    }

    /**
     * Only plain DATA content is accepted; any other type raises an exception naming the type
     * through contentTypeToString.
     */
    private byte[] getContentData() throws PKCS7VerifierException {
        ContentInfo content = this.signedData.getContent();
        if (content.getContentType() == ContentInfo.DATA) {
            return ((Data) content).getData();
        } else {
            throw new PKCS7VerifierException("The only Content supported is DATA. The " + contentTypeToString(content.getContentType()) + " format is not yet supported");
        }
    }

    /**
     * Searches the embedded certificates in order, comparing each encoded issuer and serial number
     * with the signer's through Convert.cmpByte. Returns null when the message has no certificates
     * or none matches.
     */
    private Certificate selectCertificateByIssuerAndSerial(SignerInfo sgInfo) throws PKCS7VerifierException {
        if ((this.certificates == null) || (this.certificates.size() == 0)) {
            return null;
        } else {
            try {
                for (int i = 0; i < this.certificates.size(); i++) {
                    X509Certificate cert = (X509Certificate) this.certificates.get(i);
                    if (Convert.cmpByte(cert.getIssuerAndSerialNumber(), sgInfo.getIssuerAndSerialNumber())) {
                        return cert;
                    }
                }
            } catch (CertificateException cEx) {
                cEx.printStackTrace();
                throw new PKCS7VerifierException(cEx.getMessage());
            } catch (PKCS7Exception ex) {
                ex.printStackTrace();
                throw new PKCS7VerifierException(ex.getMessage());
            }
        }
        return null;
    }

    public String getStringMessage() {
        // Decodes the content with the platform default charset.
        return new String(this.contentData);
    }

    public byte[] getByteMessage() {
        return this.contentData;
    }

    public byte[] getPKCS7Message() {
        return this.pkcs7Message;
    }

    /**
     * Unknown codes map to an empty string, which leaves a blank in the error message where the
     * type name goes.
     */
    private String contentTypeToString(int content) {
        String contentString;
        switch (content) {
            case ContentInfo.NO_CONTENT:
                contentString = "NO_CONTENT";
                break;
            case ContentInfo.DATA:
                contentString = "DATA";
                break;
            case ContentInfo.SIGNED_DATA:
                contentString = "SIGNED_DATA";
                break;
            case ContentInfo.ENVELOPED_DATA:
                contentString = "ENVELOPED_DATA";
                break;
            case ContentInfo.DIGESTED_DATA:
                contentString = "DIGESTED_DATA";
                break;
            case ContentInfo.ENCRYPTED_DATA:
                contentString = "ENCRYPTED_DATA";
                break;
            default:
                contentString = "";
        }
        return contentString;
    }

    /**
     * Returns the cached vector itself, as read from the message.
     */
    public Vector certificates() {
        return this.certificates;
    }
}

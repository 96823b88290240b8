/*
 * Builds the DER of a time-stamp request with Bouncy Castle's TimeStampRequestGenerator. The SHA-1
 * imprint comes from performSHA1Hash, which uses the JSAFE digest. Call setPolicyOID, which is
 * optional, before encode(), and call encode() before getData(), which returns null until then.
 */
package utiTS.asn1;

import com.rsa.asn1.ASN_Exception;
import com.rsa.jsafe.JSAFE_MessageDigest;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

/**
 * An RFC 3161 TimeStampReq: the message imprint, the policy (when set), and a request for the
 * TSA's certificate in the answer.
 */
public class TS_Request {
    private final TS_MessageImprint messageImprint;
    private String policyOID;
    private byte[] data;

    public TS_Request(TS_MessageImprint messageImprint) {
        this.messageImprint = messageImprint;
    }

    public static byte[] performSHA1Hash(byte[] data) throws JSAFE_UnimplementedException {
        JSAFE_MessageDigest digest = JSAFE_MessageDigest.getInstance("SHA1", "Java");
        digest.digestInit();
        digest.digestUpdate(data, 0, data.length);
        return digest.digestFinal();
    }

    public void setPolicyOID(String policyOID) {
        this.policyOID = policyOID;
    }

    public void encode() throws ASN_Exception {
        // Only "SHA1" passes because the generator below is always given TSPAlgorithms.SHA1; any
        // other name throws before anything is built.
        if (!"SHA1".equals(messageImprint.getAlgorithm()))
            throw new ASN_Exception("Hash algorithm not supported: " + messageImprint.getAlgorithm());
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        // This asks the TSA to put its certificate in the token, which TS_Response.verifySignature
        // looks up by the signer's identifier.
        generator.setCertReq(true);
        if (policyOID != null)
            generator.setReqPolicy(new ASN1ObjectIdentifier(policyOID));
        try {
            data = generator.generate(TSPAlgorithms.SHA1, messageImprint.getHashedMessage()).getEncoded();
        } catch (IOException | IllegalArgumentException e) {
            throw new ASN_Exception("Cannot encode the time-stamp request: " + e.getMessage());
        }
    }

    /** The DER of the request, once encoded. */
    public byte[] getData() {
        return data;
    }
}

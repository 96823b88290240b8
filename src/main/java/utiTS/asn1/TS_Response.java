package utiTS.asn1;

import java.util.Collection;
import java.util.Date;

import utiTS.cms.PKCS7Exception;

import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

/**
 * An RFC 3161 TimeStampResp: its status and, when granted, its token.
 */
public class TS_Response {
    private TimeStampResponse response;

    public TS_Response() throws PKCS7Exception {
    }

    public void decodeData(byte[] der) throws PKCS7Exception {
        try {
            response = new TimeStampResponse(der);
        } catch (Exception e) {
            throw new PKCS7Exception("Not a time-stamp response: " + e.getMessage());
        }
    }

    /** The DER of the token (a CMS SignedData), or null when the response holds none. */
    public byte[] getToken() throws PKCS7Exception {
        TimeStampToken token = response.getTimeStampToken();
        try {
            return token == null ? null : token.getEncoded();
        } catch (Exception e) {
            throw new PKCS7Exception(e.getMessage());
        }
    }

    /**
     * True when the token's signature verifies with the TSA certificate the token holds, which must
     * be valid for time stamping; a response without a token has nothing signed and gives true.
     */
    public boolean verifySignature() {
        TimeStampToken token = response.getTimeStampToken();
        if (token == null)
            return true;
        try {
            Collection<X509CertificateHolder> certs = token.getCertificates().getMatches(token.getSID());
            if (certs.isEmpty())
                return false;
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(certs.iterator().next()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] getStatusBytes() throws PKCS7Exception {
        try {
            return TimeStampResp.getInstance(response.getEncoded()).getStatus().getEncoded();
        } catch (Exception e) {
            throw new PKCS7Exception(e.getMessage());
        }
    }

    /** The time of the token, or null when the response holds none. */
    public Date getTSTime() {
        TimeStampToken token = response.getTimeStampToken();
        return token == null ? null : token.getTimeStampInfo().getGenTime();
    }
}

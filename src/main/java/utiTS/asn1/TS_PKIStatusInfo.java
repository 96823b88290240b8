package utiTS.asn1;

import utiTS.cms.PKCS7Exception;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;

/**
 * The status of a time-stamp response: 0 granted, 1 granted with modifications, 2 rejection,
 * 3 waiting, 4 revocation warning, 5 revocation notification; and its text.
 */
public class TS_PKIStatusInfo {
    private PKIStatusInfo statusInfo;

    public void decodeData(byte[] der) throws PKCS7Exception {
        try {
            statusInfo = PKIStatusInfo.getInstance(ASN1Primitive.fromByteArray(der));
        } catch (Exception e) {
            throw new PKCS7Exception("Cannot read the status: " + e.getMessage());
        }
    }

    public int getStatus() {
        return statusInfo.getStatus().intValue();
    }

    /** The status texts the server gave, joined by spaces; empty when it gave none. */
    public String getStatusMessage() {
        PKIFreeText text = statusInfo.getStatusString();
        StringBuffer message = new StringBuffer();
        for (int i = 0; text != null && i < text.size(); i++)
            message.append(i == 0 ? "" : " ").append(text.getStringAtUTF8(i).getString());
        return message.toString();
    }
}

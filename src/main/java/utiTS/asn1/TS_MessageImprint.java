package utiTS.asn1;

/**
 * The hash of the time-stamped message and the name of its algorithm ("SHA1").
 */
public class TS_MessageImprint {
    private final String algorithm;
    private final byte[] hashedMessage;

    public TS_MessageImprint(String algorithm, byte[] hashedMessage) {
        this.algorithm = algorithm;
        this.hashedMessage = hashedMessage;
    }

    String getAlgorithm() {
        return algorithm;
    }

    byte[] getHashedMessage() {
        return hashedMessage;
    }
}

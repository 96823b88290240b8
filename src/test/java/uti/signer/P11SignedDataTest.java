/*
 * Builds a SoftHSM token holding two keys with their certificates, then runs P11SignedData.main,
 * which writes its SignedData to a fixed path. The output must verify for each signer, and the two
 * signers must use two different digest algorithms. Decoding it must print the success message
 * once per signer.
 */
package uti.signer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;

import uti.Certs;
import uti.Printed;
import uti.Tokens;

/** uti.signer.P11SignedData on a SoftHSM token with two signing certificates. */
class P11SignedDataTest {
    @Test
    void makesTwoSignersThatVerify() throws Exception {
        List<X509Certificate> certs = new ArrayList<>();
        // Keys and certificates alternate in this array: index 2i holds a key and 2i+1 holds its
        // certificate, so two pairs fill four slots.
        Object[] keysAndCerts = new Object[4];
        for (int i = 0; i < 2; i++) {
            KeyPair keys = Certs.rsa();
            certs.add(Certs.cert("CN=Semnatar " + i + ",O=UTI", keys));
            keysAndCerts[2 * i] = keys.getPrivate();
            keysAndCerts[2 * i + 1] = certs.get(i);
        }
        Tokens.make("SignToken", "0000", keysAndCerts);
        File written = new File("C:\\test.p7b");
        // The old output is deleted so a file from an earlier run cannot satisfy the checks.
        written.delete();

        // The greedy regex drops everything up to the last newline, so only the last printed line
        // is compared with true.
        assertEquals("true", Printed.by(() -> P11SignedData.main(new String[0])).trim().replaceAll("(?s).*\n", ""));
        CMSSignedData signed = new CMSSignedData(Files.readAllBytes(written.toPath()));
        List<String> digests = new ArrayList<>();
        for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
            // The signer is matched to its certificate by serial number.
            X509Certificate cert = certs.get(0).getSerialNumber().equals(signer.getSID().getSerialNumber())
                    ? certs.get(0) : certs.get(1);
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
            digests.add(signer.getDigestAlgOID());
        }
        // The OIDs are compared as a set, so signer order does not matter. If both signers used
        // the same algorithm, the set would have one entry and the check would fail.
        assertEquals(Set.of("1.3.14.3.2.26", "1.2.840.113549.2.5"), new HashSet<>(digests));

        String decoded = Printed.by(() -> new P11SignedData().decode(Files.readAllBytes(written.toPath()), Certs.certj(certs.get(0))));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // occurrences. For example, aXbX splits into three pieces, which gives 2.
        assertEquals(2, decoded.split("MERGE BA SEMNAREA", -1).length - 1, decoded);
    }
}

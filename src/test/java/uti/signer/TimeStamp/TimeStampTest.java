/*
 * Checks time-stamping against HTTP servers running in this JVM. A shared server from
 * TsaServer.start serves both TimeStampClient.main and a PKCS12Signature pointed at it with
 * setTSAAddress. Tests that need a particular reply start their own server through answering.
 * token pulls the time-stamp token out of a signer's unsigned id_aa_signatureTimeStampToken
 * attribute, and its message imprint is compared with the SHA-1 of the signed content. refused
 * runs TimeStampCreator and TimeStampClient against one reply and expects neither to give an
 * attribute.
 */
package uti.signer.TimeStamp;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.rsa.certj.cert.Certificate;

import standin.TsaServer;
import uti.Certs;
import uti.Printed;
import uti.signer.Config;
import uti.signer.SignatureCreator.PKCS12Signature;
import uti.util.Convert;

public class TimeStampTest {
    /**
     * Shared by every test and stopped only after all have run. port is kept as text because main
     * takes its arguments as strings; the signing test parses it back to an int.
     */
    static HttpServer tsa;
    static String port;

    @BeforeAll
    static void startTsa() throws Exception {
        tsa = TsaServer.start(0);
        // The port is read from the bound address rather than assumed, since the server is started
        // with 0.
        port = String.valueOf(tsa.getAddress().getPort());
    }

    @AfterAll
    static void stopTsa() {
        tsa.stop(0);
    }

    @Test
    void theClientPrintsTheTimeOfTheStamp() throws Exception {
        String printed = Printed.by(() -> TimeStampClient.main(new String[] { "http://localhost", port }));
        // The time is whatever follows "Time: ", parsed with the default locale's date-time
        // format, so the client must print it in that same format.
        String time = printed.split("Time: ")[1].trim();
        long stamped = DateFormat.getDateTimeInstance().parse(time).getTime();
        // A minute of slack between the server's clock reading and this one.
        assertTrue(Math.abs(System.currentTimeMillis() - stamped) < 60000, time);
    }

    @Test
    void signDataAfterSetTSAAddressCarriesTheToken(@TempDir File dir) throws Exception {
        KeyPair keys = Certs.rsa();
        X509Certificate cert = Certs.cert("CN=Ion Popescu,O=UTI", keys);
        PKCS12Signature signer = new PKCS12Signature(
                Certs.p12(new File(dir, "user.p12"), "parola", keys.getPrivate(), cert).getPath(), "parola", 1);
        signer.setTSAAddress("http://localhost", Integer.parseInt(port));
        String xml = "<cerere>Ion</cerere>";
        byte[] pkcs7 = Convert.base64ToByteArray(signer.signData(xml, (Certificate) signer.getValidCertificates().get(0)));

        TimeStampToken token = token(new CMSSignedData(pkcs7).getSignerInfos().getSigners().iterator().next());
        // The imprint must be the SHA-1 of the content itself, not of the signature or its
        // attributes.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(xml.getBytes()),
                token.getTimeStampInfo().getMessageImprintDigest());
        assertEquals(Config.TSPolicy, token.getTimeStampInfo().getPolicy().getId());

        // A second signature with the same signer must carry a token for the new content, and
        // exactly one token attribute rather than one per earlier call.
        String next = "<cerere>Maria</cerere>";
        SignerInformation again = new CMSSignedData(Convert.base64ToByteArray(signer.signData(next,
                (Certificate) signer.getValidCertificates().get(0)))).getSignerInfos().getSigners().iterator().next();
        assertEquals(1, again.getUnsignedAttributes().getAll(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).size());
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(next.getBytes()),
                token(again).getTimeStampInfo().getMessageImprintDigest());
    }

    /** The time-stamp token a signer carries as its unsigned attribute. */
    public static TimeStampToken token(SignerInformation signer) throws Exception {
        // Takes the first value of the attribute and re-encodes it, because the token is itself a
        // CMS signed-data structure that TimeStampToken wraps. A signer with no such attribute
        // fails here.
        Attribute attribute = signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        return new TimeStampToken(new CMSSignedData(attribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
    }

    /**
     * Lets each test choose the response for the parsed request. Exceptions are rethrown as
     * IOException, the only checked exception an HttpHandler may throw.
     */
    interface Answer {
        TimeStampResponse to(TimeStampRequest request) throws Exception;
    }

    /** A server that answers each request as told. */
    static HttpServer answering(Answer answer) throws Exception {
        // Port 0 gives each server a free port, and a backlog of 0 selects the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", exchange -> {
            byte[] der;
            try {
                der = answer.to(new TimeStampRequest(exchange.getRequestBody().readAllBytes())).getEncoded();
            } catch (Exception e) {
                throw new IOException(e);
            }
            // Every answer, a failure response included, goes out with status 200 and its exact
            // length, so the clients must read the PKI status from the DER body.
            exchange.sendResponseHeaders(200, der.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(der);
            }
        });
        server.start();
        return server;
    }

    /** Neither client gives an attribute for the server's answer; the client's error message. */
    static String refused(Answer answer) throws Exception {
        HttpServer server = answering(answer);
        // finally stops the server even when an assertion fails, so no port is left bound. Only
        // TimeStampClient's error message is returned, for the callers to compare.
        try {
            int port = server.getAddress().getPort();
            // TimeStampCreator gets its policy set explicitly, while TimeStampClient is built from
            // host and port alone.
            TimeStampCreator creator = TimeStampCreator.getInstance(Config.HTTP, "http://localhost", port);
            creator.setPolicyOID(Config.TSPolicy);
            assertNull(creator.getTSAttribute("Exemplu".getBytes()));
            TimeStampClient client = new TimeStampClient("http://localhost", port);
            assertNull(client.getTSAttribute("Exemplu".getBytes()));
            return client.getErrMsg();
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aRejectedRequestGivesNoAttributeAndKeepsTheStatusMessage() throws Exception {
        // A REJECTION with unacceptedPolicy and a status text, which the client must report
        // unchanged as its error message. generateFailResponse builds no token, so the generator
        // may be given null.
        assertEquals("Politica necunoscuta", refused(request -> new TimeStampResponseGenerator(null, null)
                .generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.unacceptedPolicy, "Politica necunoscuta")));
    }

    @Test
    void aTokenWhoseSignatureDoesNotVerifyGivesNoAttribute() throws Exception {
        KeyPair signing = Certs.rsa();
        KeyPair other = Certs.rsa();
        // The certificate is self-issued with the key pair other, but the token is signed with
        // signing's private key. The token therefore parses and names the certificate, yet its
        // signature fails against that certificate's key. The critical extended key usage with
        // timeStamping as its only purpose is the form a TSA certificate must have, so the key
        // mismatch is the only fault.
        X509Certificate cert = Certs.issue("CN=TSA", other.getPublic(), "CN=TSA", other.getPrivate(), -1, -1, 365,
                new Extension(Extension.extendedKeyUsage, true,
                        new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping).getEncoded()));
        // SHA-1 as the imprint algorithm and Config.TSPolicy as the policy match what
        // TimeStampCreator is set to, so nothing but the signature is wrong.
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", signing.getPrivate(), cert),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1)),
                new ASN1ObjectIdentifier(Config.TSPolicy));
        // Puts the certificate inside the token, where a verifier can find it.
        tokens.addCertificates(new JcaCertStore(List.of(cert)));
        // The expected text must match the client's message character for character, including the
        // two exclamation marks.
        assertEquals("TS signature is invalid!!", refused(request -> new TimeStampResponseGenerator(tokens,
                TSPAlgorithms.ALLOWED).generate(request, BigInteger.ONE, new Date())));
    }
}

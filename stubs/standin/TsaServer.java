/*
 * Stand-in for the RFC 3161 time-stamp server (TSA) that the applet's time_stamp/tsPort params,
 * TimeStampClient and SignatureCreator.setTSAAddress point at. It answers each HTTP POST of a
 * TimeStampReq with a TimeStampResp (BouncyCastle), signed with its own RSA key and self-signed
 * certificate (extended key usage timeStamping, critical), under the policy Config.TSPolicy; a
 * request it cannot parse, or one asking for another policy, gets a rejection.
 *
 *     ./run standin.TsaServer 8081
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

import uti.signer.Config;

public class TsaServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("TSA on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the server on the port (0: any free one) with a new key and certificate. */
    public static HttpServer start(int port) throws Exception {
        // Each start makes a new key pair and a new self-signed certificate that no CA issued, so
        // a token can be checked only against the certificate of the run that signed it, and never
        // after a restart.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        long now = System.currentTimeMillis();
        X500Name name = new X500Name("CN=TSA stand-in");
        X509CertificateHolder cert = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 3650 * 86400000L), name, keys.getPublic())
                .addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
        DigestCalculator certId = new JcaDigestCalculatorProviderBuilder().build().get(
                new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1));
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
                .build("SHA256withRSA", keys.getPrivate(), cert), certId, new ASN1ObjectIdentifier(Config.TSPolicy));
        tokens.addCertificates(new JcaCertStore(List.of(cert)));
        // Serial numbers count up by one per answer from the start time in milliseconds, so they
        // are unique within one run but are not kept across runs.
        AtomicLong serial = new AtomicLong(now);

        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] answer;
            try {
                // a new generator for each answer: it keeps the status of the last one
                TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED,
                        Set.of(Config.TSPolicy));
                TimeStampResponse response;
                try {
                    response = responses.generate(new TimeStampRequest(body),
                            BigInteger.valueOf(serial.incrementAndGet()), new Date());
                } catch (Exception e) {
                    response = responses.generateFailResponse(PKIStatus.REJECTION, PKIFailureInfo.badDataFormat,
                            "Cerere de time stamp ilizibila: " + e.getMessage());
                }
                answer = response.getEncoded();
            } catch (Exception e) {
                throw new IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/timestamp-reply");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }
}

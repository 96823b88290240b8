/*
 * Stand-in for the OCSP responder the code asks (Config.DestList): an OCSP responder over HTTP
 * (BouncyCastle). It makes its own CA and responder certificates and writes them (DER) to the two
 * files given, answers "revoked" for the serial numbers given (hexadecimal, as keytool prints them)
 * and "good" for every other, and signs each answer with the responder's key, its certificate included.
 *
 *     ./run standin.OcspServer <port> <responder-cert-file> <ca-cert-file> [revoked-serial ...]
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class OcspServer {
    private static final long DAY = 24L * 3600 * 1000;

    public static void main(String[] args) throws Exception {
        Set<BigInteger> revoked = new HashSet<>();
        for (int i = 3; i < args.length; i++)
            revoked.add(new BigInteger(args[i], 16));
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), revoked);
        System.out.println("OCSP responder at http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Starts the responder on this machine's loopback port (0: a free one); server.stop(0) ends it. */
    public static HttpServer start(int port, File responderCertFile, File caCertFile, Set<BigInteger> revoked)
            throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair caKeys = generator.generateKeyPair();
        KeyPair responderKeys = generator.generateKeyPair();
        X500Name caName = new X500Name("CN=OCSP Test CA");
        X500Name responderName = new X500Name("CN=OCSP Test Responder");
        X509CertificateHolder responderCert = certificate(responderName, responderKeys.getPublic(), caName,
                caKeys.getPrivate(), Extension.extendedKeyUsage, new ExtendedKeyUsage(KeyPurposeId.id_kp_OCSPSigning));
        Files.write(responderCertFile.toPath(), responderCert.getEncoded());
        Files.write(caCertFile.toPath(), certificate(caName, caKeys.getPublic(), caName, caKeys.getPrivate(),
                Extension.basicConstraints, new BasicConstraints(true)).getEncoded());
        Date revokedSince = new Date();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] answer;
            try {
                OCSPReq request = new OCSPReq(exchange.getRequestBody().readAllBytes());
                BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(responderName));
                for (Req single : request.getRequestList()) {
                    // Only the serial number of each CertID is looked up here; its issuer name and
                    // key hashes are not compared. So a certificate from any issuer whose serial
                    // is listed is answered revoked, and every other one good. A responder that
                    // serves a single CA answers unknown for certificates that CA did not issue.
                    boolean isRevoked = revoked.contains(single.getCertID().getSerialNumber());
                    System.out.println("[ocsp] " + single.getCertID().getSerialNumber().toString(16)
                            + (isRevoked ? " revoked" : " good"));
                    builder.addResponse(single.getCertID(),
                            isRevoked ? new RevokedStatus(revokedSince) : CertificateStatus.GOOD);
                }
                answer = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                        new JcaContentSignerBuilder("SHA256withRSA").build(responderKeys.getPrivate()),
                        new X509CertificateHolder[] { responderCert }, new Date())).getEncoded();
            } catch (Exception e) {
                System.out.println("[ocsp] refused: " + e);
                answer = new OCSPResp(new OCSPResponse(
                        new OCSPResponseStatus(OCSPRespBuilder.MALFORMED_REQUEST), null)).getEncoded();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    /** A certificate valid from a day ago for a year, with one extension (critical). */
    private static X509CertificateHolder certificate(X500Name subject, PublicKey key, X500Name issuer,
            PrivateKey issuerKey, ASN1ObjectIdentifier extension, ASN1Encodable value) throws Exception {
        long now = System.currentTimeMillis();
        return new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()), new Date(now - DAY),
                new Date(now + 365 * DAY), subject, key).addExtension(extension, true, value)
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey));
    }
}

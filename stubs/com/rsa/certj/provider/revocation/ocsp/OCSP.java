/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.provider.revocation.ocsp;

import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.Provider;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.certj.spi.revocation.CertRevocationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** The OCSP revocation provider: asks the responder about a certificate and checks its answer. */
public class OCSP extends Provider {
    private final OCSPResponder responder;
    private boolean debugWriteDERs;

    public OCSP(String name, OCSPResponder responder) {
        super(name);
        this.responder = responder;
    }

    /** When true, each request and answer is written to ocspRequest.der and ocspResponse.der in the working folder. */
    public void setDebugWriteDERs(boolean debug) {
        debugWriteDERs = debug;
    }

    /** The status the responder gives the certificate: 0 good, 1 revoked, 2 unknown. */
    public CertRevocationInfo checkCertRevocation(CertPathCtx pathCtx, X509Certificate cert) throws CertJException {
        try {
            CertificateID id = certificateID(pathCtx, cert);
            byte[] request = new OCSPReqBuilder().addRequest(id).build().getEncoded();
            if (debugWriteDERs)
                Files.write(Paths.get("ocspRequest.der"), request);
            byte[] answer = post(request);
            if (debugWriteDERs)
                Files.write(Paths.get("ocspResponse.der"), answer);
            OCSPResp response = new OCSPResp(answer);
            if (response.getStatus() != OCSPResp.SUCCESSFUL)
                throw new CertJException("The OCSP responder refused the request, status " + response.getStatus());
            BasicOCSPResp basic = (BasicOCSPResp) response.getResponseObject();
            if (!signedByResponder(basic))
                throw new CertJException("The OCSP response is not signed by a trusted responder");
            if (Math.abs(System.currentTimeMillis() - basic.getProducedAt().getTime()) > responder.toleranceMillis)
                throw new CertJException("The OCSP response was produced at " + basic.getProducedAt());
            for (SingleResp single : basic.getResponses())
                if (single.getCertID().equals(id)) {
                    CertificateStatus status = single.getCertStatus();
                    return new CertRevocationInfo(status == CertificateStatus.GOOD ? 0
                            : status instanceof RevokedStatus ? 1 : 2, 0);
                }
            throw new CertJException("The OCSP response says nothing of " + cert);
        } catch (IOException | GeneralSecurityException | OCSPException | OperatorCreationException e) {
            throw new CertJException("OCSP: " + e);
        }
    }

    /**
     * The CertID: the issuer is the first of the certificate itself, the database and the trusted
     * certificates that issued it; when none did, its authority key identifier stands for the issuer key hash.
     */
    private CertificateID certificateID(CertPathCtx pathCtx, X509Certificate cert)
            throws CertJException, GeneralSecurityException, OCSPException, OperatorCreationException, IOException {
        List<Certificate> candidates = new ArrayList<>();
        candidates.add(cert);
        DatabaseService database = pathCtx.getDatabase();
        if (database != null)
            for (Certificate next = database.firstCertificate(); next != null; next = database.nextCertificate())
                candidates.add(next);
        if (pathCtx.getTrustedCerts() != null)
            candidates.addAll(Arrays.asList(pathCtx.getTrustedCerts()));
        AlgorithmIdentifier digestAlg = new DefaultDigestAlgorithmIdentifierFinder().find(responder.requestControl.digest);
        DigestCalculator digest = new JcaDigestCalculatorProviderBuilder().build().get(digestAlg);
        BigInteger serial = cert.getJavaCertificate().getSerialNumber();
        for (Certificate candidate : candidates)
            if (candidate instanceof X509Certificate && issued((X509Certificate) candidate, cert))
                return new CertificateID(digest,
                        new JcaX509CertificateHolder(((X509Certificate) candidate).getJavaCertificate()), serial);
        X509CertificateHolder holder = new JcaX509CertificateHolder(cert.getJavaCertificate());
        AuthorityKeyIdentifier authorityKey = AuthorityKeyIdentifier.fromExtensions(holder.getExtensions());
        if (authorityKey == null || authorityKey.getKeyIdentifier() == null)
            throw new CertJException("No issuer certificate for " + cert);
        digest.getOutputStream().write(holder.getIssuer().getEncoded());
        return new CertificateID(new CertID(digestAlg, new DEROctetString(digest.getDigest()),
                new DEROctetString(authorityKey.getKeyIdentifier()), new ASN1Integer(serial)));
    }

    /** True when the issuer's name is the certificate's issuer name and its key verifies the certificate. */
    private static boolean issued(X509Certificate issuer, X509Certificate cert) {
        java.security.cert.X509Certificate parent = issuer.getJavaCertificate(), child = cert.getJavaCertificate();
        if (!parent.getSubjectX500Principal().equals(child.getIssuerX500Principal()))
            return false;
        try {
            child.verify(parent.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** Signed by responderCert, or by a certificate in the response that one of respondersCACerts issued. */
    private boolean signedByResponder(BasicOCSPResp basic)
            throws CertJException, IOException, OCSPException, OperatorCreationException {
        JcaContentVerifierProviderBuilder verifiers = new JcaContentVerifierProviderBuilder();
        if (responder.responderCert != null
                && basic.isSignatureValid(verifiers.build(responder.responderCert.getJavaCertificate())))
            return true;
        if (responder.respondersCACerts != null)
            for (X509CertificateHolder holder : basic.getCerts()) {
                X509Certificate signer = new X509Certificate(holder.getEncoded(), 0, 0);
                for (X509Certificate ca : responder.respondersCACerts)
                    if (issued(ca, signer) && basic.isSignatureValid(verifiers.build(signer.getJavaCertificate())))
                        return true;
            }
        return false;
    }

    /** Posts the request to each URL of destList in turn; the first answer. */
    private byte[] post(byte[] request) throws CertJException {
        for (String url : responder.destList) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/ocsp-request");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request);
                }
                try (InputStream in = connection.getInputStream()) {
                    return in.readAllBytes();
                }
            } catch (IOException e) {
                System.out.println("OCSP: " + url + " did not answer: " + e);
            }
        }
        throw new CertJException("No OCSP responder answered: " + Arrays.toString(responder.destList));
    }
}

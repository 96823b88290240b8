/* Stand-in for RSA's Cert-J toolkit (no registry serves it). */
package com.rsa.certj.pkcs7;

import com.rsa.certj.CertJException;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.spi.path.CertPathCtx;
import com.rsa.jsafe.JSAFE_PrivateKey;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * A CMS SignedData. Written: each signer signs the content with its key from the database of the
 * path context. Read: the message given in chunks is parsed at readFinal.
 */
public class SignedData extends ContentInfo {
    private final CertPathCtx pathCtx;
    private byte[] content;
    private boolean detached;
    private final Vector signerInfos = new Vector();
    private final Vector certificates = new Vector();
    private byte[] encoding;
    private ByteArrayOutputStream message;
    private Data readContent;

    SignedData(CertPathCtx pathCtx) {
        this.pathCtx = pathCtx;
    }

    public int getContentType() {
        return SIGNED_DATA;
    }

    /** The content to sign; when a detached signature is read, its content. */
    public void setContentInfo(ContentInfo contentInfo) throws PKCS7Exception {
        if (!(contentInfo instanceof Data))
            throw new PKCS7Exception("Only Data content can be signed");
        content = ((Data) contentInfo).getData();
    }

    public void createDetachedSignature() {
        detached = true;
    }

    public void addSignerInfo(SignerInfo signerInfo) {
        signerInfos.add(signerInfo);
    }

    public void addCertificate(X509Certificate certificate) {
        certificates.add(certificate);
    }

    public int getContentInfoDERLen() throws PKCS7Exception {
        encoding = encode();
        return encoding.length;
    }

    public void writeMessage(byte[] output, int offset) throws PKCS7Exception {
        if (encoding == null)
            encoding = encode();
        System.arraycopy(encoding, 0, output, offset, encoding.length);
    }

    private byte[] encode() throws PKCS7Exception {
        if (content == null)
            throw new PKCS7Exception("No content to sign");
        try {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            for (Object signerInfo : signerInfos) {
                SignerInfo signer = (SignerInfo) signerInfo;
                X509Certificate cert = signerCertificate(signer);
                JSAFE_PrivateKey key = pathCtx.getDatabase().selectPrivateKeyByCertificate(cert);
                JcaContentSignerBuilder contentSigner = new JcaContentSignerBuilder(
                        signer.getDigestAlgorithmName() + "with" + signer.getEncryptionAlgorithmName());
                if (key.getProvider() != null)
                    contentSigner.setProvider(key.getProvider());
                SignerInfoGeneratorBuilder builder = new SignerInfoGeneratorBuilder(
                        new JcaDigestCalculatorProviderBuilder().build());
                X501Attributes signed = signer.getAuthenticatedAttrs();
                if (signed == null)
                    builder.setDirectSignature(true);
                else
                    builder.setSignedAttributeGenerator(parameters -> signedAttributes(parameters, signed));
                if (signer.getUnauthenticatedAttrs() != null)
                    builder.setUnsignedAttributeGenerator(
                            new SimpleAttributeTableGenerator(signer.getUnauthenticatedAttrs().toAttributeTable()));
                generator.addSignerInfoGenerator(builder.build(contentSigner.build(key.getKey()), holder(cert)));
            }
            for (Object cert : certificates)
                generator.addCertificate(holder((X509Certificate) cert));
            return generator.generate(new CMSProcessableByteArray(content), !detached).getEncoded(ASN1Encoding.DER);
        } catch (CertJException e) {
            throw new PKCS7Exception(e.getMessage());
        } catch (Exception e) {
            throw new PKCS7Exception("Cannot sign: " + e);
        }
    }

    /** Content type and message digest, then the attributes the signer was given. */
    private static AttributeTable signedAttributes(Map parameters, X501Attributes given) {
        ASN1EncodableVector attributes = new ASN1EncodableVector();
        Object contentType = parameters.get(CMSAttributeTableGenerator.CONTENT_TYPE);
        attributes.add(new Attribute(CMSAttributes.contentType,
                new DERSet(contentType == null ? CMSObjectIdentifiers.data : (ASN1ObjectIdentifier) contentType)));
        attributes.add(new Attribute(CMSAttributes.messageDigest,
                new DERSet(new DEROctetString((byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST)))));
        for (Attribute attribute : given.toAttributeTable().toASN1Structure().getAttributes())
            attributes.add(attribute);
        return new AttributeTable(attributes);
    }

    private static X509CertificateHolder holder(X509Certificate cert) throws Exception {
        return new X509CertificateHolder(cert.getJavaCertificate().getEncoded());
    }

    /** The certificate with the signer's issuer and serial number, added here or in the database. */
    private X509Certificate signerCertificate(SignerInfo signer) throws PKCS7Exception {
        Vector candidates = new Vector(certificates);
        DatabaseService database = pathCtx.getDatabase();
        for (Certificate cert = database.firstCertificate(); cert != null; cert = database.nextCertificate())
            candidates.add(cert);
        for (Object candidate : candidates) {
            X509Certificate cert = (X509Certificate) candidate;
            if (cert.getIssuerName().toBouncyCastle().equals(signer.getIssuer())
                    && new BigInteger(cert.getSerialNumber()).equals(signer.getSerialNumber()))
                return cert;
        }
        throw new PKCS7Exception("No certificate for the signer " + signer.getIssuer());
    }

    public void readInit(byte[] data, int offset, int length) throws PKCS7Exception {
        message = new ByteArrayOutputStream();
        readUpdate(data, offset, length);
    }

    public void readUpdate(byte[] data, int offset, int length) throws PKCS7Exception {
        if (message == null)
            throw new PKCS7Exception("readUpdate before readInit");
        message.write(data, offset, length);
    }

    public void readFinal() throws PKCS7Exception {
        if (message == null)
            throw new PKCS7Exception("readFinal before readInit");
        try {
            byte[] der = message.toByteArray();
            CMSSignedData signed = content == null ? new CMSSignedData(der)
                    : new CMSSignedData(new CMSProcessableByteArray(content), der);
            if (signed.getSignedContent() == null)
                throw new PKCS7Exception("The signature is detached and its content was not given");
            readContent = new Data();
            byte[] data = (byte[]) signed.getSignedContent().getContent();
            readContent.setContent(data, 0, data.length);
            certificates.clear();
            for (X509CertificateHolder holder : signed.getCertificates().getMatches(null))
                certificates.add(new X509Certificate(holder.getEncoded(), 0, 0));
            signerInfos.clear();
            for (SignerInformation signer : signed.getSignerInfos().getSigners())
                signerInfos.add(new SignerInfo(signer));
        } catch (PKCS7Exception e) {
            throw e;
        } catch (Exception e) {
            throw new PKCS7Exception("Not a PKCS#7 SignedData: " + e.getMessage());
        }
    }

    public ContentInfo getContent() {
        return readContent;
    }

    public Vector getCertificates() throws PKCS7Exception {
        return new Vector(certificates);
    }

    public Vector getSignerInfos() {
        return new Vector(signerInfos);
    }

    public void clearSensitiveData() {
        content = null;
        encoding = null;
    }
}

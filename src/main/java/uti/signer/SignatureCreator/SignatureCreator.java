package uti.signer.SignatureCreator;

import com.rsa.certj.CertJ;
import com.rsa.certj.DatabaseService;
import com.rsa.certj.cert.Certificate;
import com.rsa.certj.cert.X500Name;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.X509Certificate;
import com.rsa.certj.cert.attributes.SigningTime;
import com.rsa.certj.cert.attributes.X501Attribute;
import com.rsa.certj.pkcs7.ContentInfo;
import com.rsa.certj.pkcs7.Data;
import com.rsa.certj.pkcs7.PKCS7Exception;
import com.rsa.certj.pkcs7.SignedData;
import com.rsa.certj.pkcs7.SignerInfo;
import com.rsa.certj.spi.path.CertPathCtx;

import java.util.Date;
import java.util.Vector;

import uti.signer.Config;
import uti.signer.TimeStamp.TimeStampCreator;
import uti.signer.exceptions.PKCS11SignatureException;
import uti.util.Convert;

/**
 * Document: SignatureCreator.java
 * Descriere: genereazaza o semnatura conform specificatiilor PKCS#7
 * Remarci:
 * - este o clasa abstracta
 */
public abstract class SignatureCreator {



    //informatii sesiune cu certj
    CertJ certj = null;

    protected DatabaseService dbService;

    //byte array ce contine informatia semnata in format DER
    protected byte [] contentInfoEncoding;


    //tipul de semnatura: semnatura atasata sau semnatura detasata
    protected int signatureType;

    protected SignatureCreator() {}

    //metoda abstracta ce intoarce certificatele eligibile sub forma de vector
    public abstract Vector getValidCertificates()throws Exception;

    //atribute "nesemnate"
    private X501Attributes unauthenticatedAttributes = null;
    // time stamp
    private String pTSAAddress = null;

    private int pTSAPort = 0;

    private SigningTime signingTime=null;

    // -- public methods ----------------------------------------------------


    //apeleaza signGivenData
    public byte[] signDataByte(String dataToBeSigned, Certificate cert) throws PKCS11SignatureException
    {

        signGivenData(dataToBeSigned.getBytes(), cert);

        return contentInfoEncoding;
    }
    //apeleaza signGivenData
    public byte[] signDataByte(byte[] dataToBeSigned, Certificate cert) throws PKCS11SignatureException
    {

        signGivenData(dataToBeSigned, cert);

        return contentInfoEncoding;
    }
    //apeleaza signGivenData

    public String signData(String dataToBeSigned, Certificate cert) throws PKCS11SignatureException
    {

        signGivenData(dataToBeSigned.getBytes(), cert);

        return Convert.byteArrayToBase64(contentInfoEncoding);


    }


    public String signData(byte [] dataByteArray, Certificate cert) throws PKCS11SignatureException {

        Config.consoleMessage("signData(byte[] dataByteArray, Certificate cert)");
        signGivenData(dataByteArray, cert);

        return Convert.byteArrayToBase64(contentInfoEncoding);


    }

// -- implementation method ---------------------------------------------

    //creaza date PKCS#7 pe baza datelor si a certificatului
    private void  signGivenData(byte [] dataByteArray, Certificate cert) throws PKCS11SignatureException
            {

                Config.consoleMessage(" signGivenData..");

                try
                        {

                    System.out.println("signatureType:" + signatureType);
                    //creaza obiectul CertPathCtx si intoarce un SignedData
                    CertPathCtx pathCtx = null;

                    //numele emitentului certificatului semnatarului
                    X500Name signerName = ((X509Certificate)cert).getIssuerName();

                    //signer serial number
                    byte[] signerNumber = ((X509Certificate)cert).getSerialNumber();

                    //care este context-ul de semnare
                    Certificate[] trustCerts = { cert };

                    //preia pathContext
                    pathCtx = new CertPathCtx(4,trustCerts, null, new Date(), dbService);

                    //creaza SignedData
                    SignedData data = (SignedData)ContentInfo.getInstance(ContentInfo.SIGNED_DATA, certj, pathCtx );

                            //daca semnatura este detasata
                            if (signatureType == Config.DETACHED_SIGNATURE) data.createDetachedSignature();

                            //creaza continutul de date in obiectul ContentInfo
                            ContentInfo content = createDataMessage(dataByteArray);

                            //seteaza SignedData
                            data.setContentInfo(content);

                            // creaza un obiect SignerInfo
                            SignerInfo signer = new SignerInfo();

                            //seteaza issuer si CSN in obiectul signer
                            signer.setIssuerAndSerialNumber(signerName , signerNumber, 0, signerNumber.length);

                            //pregateste atributele obligatorii:
                            X501Attributes authAttr = new X501Attributes(); //atributele semnate
                            //setez tipul de algoritmm de criptare
                            signer.setEncryptionAlgorithm("RSA");

                            //seteaza tipul de algoritm hash (SHA-1)
                            signer.setDigestAlgorithm("SHA1");

                            signingTime = new SigningTime();
                            signingTime.setSigningTime(new Date());

                            //seteaza SignerInfo
                            authAttr.addAttribute(signingTime);
                            signer.setAuthenticatedAttrs(authAttr);

                            X501Attributes unauthAttr = unauthenticatedAttributes; //atributele nesemnate ale acestei semnaturi
                            if(pTSAAddress!=null)
                                    {
                                X501Attribute tsAttribute = createTimeStampAttr(dataByteArray); //create the timestamp attribute
                                if(tsAttribute!=null)
                                        {
                                    if(unauthAttr==null) { unauthAttr = new X501Attributes(); }

                                    unauthAttr.addAttribute(tsAttribute);
                                }

                            }

                            if(unauthAttr != null){

                                signer.setUnauthenticatedAttrs(unauthAttr);
                            }

                            //adauga SignerInfo
                            data.addSignerInfo(signer);

                            //adauga certificatul
                            data.addCertificate((X509Certificate)cert);

                            //deriva continut de informatie in formatul DER
                            int contentInfoEncodingLen = data.getContentInfoDERLen();

                            //da lungimea byte array de mesaj
                            contentInfoEncoding = new byte[contentInfoEncodingLen];

                            //confidentialitate a informatiei sensibile
                            data.writeMessage(contentInfoEncoding,0);
                            data.clearSensitiveData();

                            //elibereaza resursele
                            data = null;

                            signer = null;
                            Config.consoleMessage("_______end sign Given Data: " + contentInfoEncodingLen);
                clearSessions();
            }

            catch ( Exception anyException )
                    {
                anyException.printStackTrace();
                //ridica o eroare de tip PKCS11SignatureException
                throw new PKCS11SignatureException( anyException.getMessage() );
            }

        }

    protected void clearSessions() {
    }

    // setter pentru atributele nesemnate
    public void setUnauthenticatedAttributes(X501Attributes attributes)
            {
        unauthenticatedAttributes = attributes;

    }

    // TimeStamp
    public void setTSAAddress(String tsaAddress,int tsaPort)
            {
        pTSAAddress = tsaAddress;
        pTSAPort = tsaPort;

    }

    // TimeStamp
    public X501Attribute createTimeStampAttr(byte[] data) throws Exception
            {
        TimeStampCreator tsc = null;

        System.out.println("Contacting timeStamp on: "+pTSAAddress+":"+pTSAPort);
        try {

            tsc = TimeStampCreator.getInstance(Config.HTTP,   //implementation class
                    pTSAAddress,      //TS server address
                    pTSAPort //TS server port
            );

        }catch (Throwable t) {

            System.out.println("Lipsesc jar-urile de TimeStamp\n");
            t.printStackTrace();
            throw new Exception("Lipsesc jar-urile de TimeStamp", t);
        }

        tsc.setPolicyOID(Config.TSPolicy);

        X501Attribute TSAttribute = tsc.getTSAttribute(data);
        System.out.println("TimeStamp obtained");

        return TSAttribute;
    }

    public X501Attributes getUnauthenticatedAttributes()
            {
        return unauthenticatedAttributes;

    }


    //creaza obiectul continut de informatie
    protected ContentInfo createDataMessage(byte[] messageByteArray) throws PKCS7Exception {
        ContentInfo data = null;

        try
                {
            data = ContentInfo.getInstance(ContentInfo.DATA, null, null);
            // cast explicit
            ((Data)data).setContent( messageByteArray, 0, messageByteArray.length );
        }

        catch ( PKCS7Exception anyException )
                {
            anyException.printStackTrace();
            throw anyException;
        }

        return data;
    }



}

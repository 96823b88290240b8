package uti.signer.TimeStamp;

import com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.rsa.certj.cert.attributes.X501Attribute;

import uti.signer.Config;
import utiTS.asn1.TS_MessageImprint;
import utiTS.asn1.TS_PKIStatusInfo;
import utiTS.asn1.TS_Request;
import utiTS.asn1.TS_Response;
import utiTS.connections.http.TsaHttpClient;

/**
 * Document: TimeStampCreator.java
 * This class should be instantiated from getInstance.
 * The time stamp is requested by HTTP (Config.HTTP), with the policy OID set.
 */
public class TimeStampCreator
{
    // the TSServer address
    protected String TSServerURL;
    protected int  TSServerPort;

    // tipul implementarii
    protected int type;

    //the meta content policy OID
    protected String policy;

    byte[] TSTOID = {(byte)0x2a,(byte)0x86,(byte)0x48,(byte)0x86,(byte)0xf7,(byte)0x0d,(byte)0x01,(byte)0x09,(byte)0x10,(byte)0x02, (byte)0x0e};

    // raspunsul serverului TS
    private TS_Response response;

    protected TimeStampCreator () {   //don't use outside
    }


    public static TimeStampCreator getInstance (int type,String serverURL,int port) throws Exception {
        if (type != Config.HTTP)
            throw new Exception("Tipul de conexiune TimeStamp nu este suportat: " + type);
        TimeStampCreator timeStampCreator = new TimeStampCreator();
        timeStampCreator.setType(type);
        timeStampCreator.setServerURL(serverURL);
        timeStampCreator.setServerPort(port);
        return timeStampCreator;
    }

    // Returneaza un atribut ( atributul TimeStamp)
    // mes -= mesajul (de fapt semnatura mesajului) pt care se genereaza time stamp
    // null daca serverul refuza cererea sau semnatura time stamp-ului nu e valida
    public X501Attribute getTSAttribute(byte[] mes) throws Exception {
        TS_Request request = new TS_Request(new TS_MessageImprint("SHA1", TS_Request.performSHA1Hash(mes)));
        request.setPolicyOID(policy);
        request.encode();
        response = new TS_Response();
        response.decodeData(new TsaHttpClient(TSServerURL + ":" + TSServerPort).sendAndReceiveData(request.getData()));
        TS_PKIStatusInfo stInfo = new TS_PKIStatusInfo();
        stInfo.decodeData(response.getStatusBytes());
        // 0 = granted, 1 = granted with modifications
        if (!response.verifySignature() || (stInfo.getStatus() != 0 && stInfo.getStatus() != 1))
            return null;
        byte[] token = response.getToken();
        return new NonStandardAttribute(TSTOID, 0, TSTOID.length, token, 0, token.length);
    }


    public String getServerURL () {return TSServerURL;}

    public void setServerURL (String URL) {TSServerURL = URL;}

    public int getTSServerPort () {return TSServerPort;}

    public void setServerPort (int port) {TSServerPort = port;}

    public int getType () {return type;}

    public void setType (int type) {this.type = type;}

    public String getPolicyOID () {return policy;}

    public void setPolicyOID (String OID) {policy = OID;}

    public String getTime () {
        return response.getTSTime().toLocaleString();
    }

}

package uti.signer.TimeStamp;

import com.rsa.certj.cert.attributes.X501Attribute;

/**
 * Document: TimeStampCreator.java
 * This class should be instantiated from getInstance.
 * The class was built without its iaik dependencies, so every
 * method throws an Error.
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

    byte[] TSTOID;

    protected TimeStampCreator () {   //don't use outside
        throw new Error("Unresolved compilation problems: \n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tThe import iaik cannot be resolved\n\tTimeStampClientManager cannot be resolved to a type\n\tTsaClientConnection cannot be resolved to a type\n\tTimeStampResp cannot be resolved to a type\n\ttimeStampClientManager cannot be resolved\n\tTimeStampClientManager cannot be resolved to a type\n\ttimeStampCreator.clientConnection cannot be resolved or is not a field\n\tTsaTcpIpClient cannot be resolved to a type\n\ttimeStampCreator.clientConnection cannot be resolved or is not a field\n\tTsaHttpClient cannot be resolved to a type\n\tTimeStampReq cannot be resolved to a type\n\ttimeStampClientManager cannot be resolved\n\tiaik cannot be resolved to a type\n\ttimeStampClientManager cannot be resolved\n\tclientConnection cannot be resolved\n\ttime_stamp_resp cannot be resolved\n\ttimeStampClientManager cannot be resolved\n\tTimeStampToken cannot be resolved to a type\n\ttime_stamp_resp cannot be resolved\n\ttime_stamp_resp cannot be resolved\n\tPKIStatus cannot be resolved\n\tPKIStatus cannot be resolved\n\ttime_stamp_resp cannot be resolved\n\ttime_stamp_resp cannot be resolved\n");
    }


    public static TimeStampCreator getInstance (int type,String serverURL,int port) throws Exception {
        throw new Error("Unresolved compilation problems: \n\ttimeStampCreator.clientConnection cannot be resolved or is not a field\n\tTsaTcpIpClient cannot be resolved to a type\n\ttimeStampCreator.clientConnection cannot be resolved or is not a field\n\tTsaHttpClient cannot be resolved to a type\n");
    }

    // Returneaza un atribut ( atributul TimeStamp)
    // mes -= mesajul (de fapt semnatura mesajului) pt care se genereaza time stamp
    public X501Attribute getTSAttribute(byte[] mes) throws Exception {
        throw new Error("Unresolved compilation problems: \n\tTimeStampReq cannot be resolved to a type\n\ttimeStampClientManager cannot be resolved\n\tiaik cannot be resolved to a type\n\ttimeStampClientManager cannot be resolved\n\tclientConnection cannot be resolved\n\ttime_stamp_resp cannot be resolved\n\ttimeStampClientManager cannot be resolved\n\tTimeStampToken cannot be resolved to a type\n\ttime_stamp_resp cannot be resolved\n\ttime_stamp_resp cannot be resolved\n\tPKIStatus cannot be resolved\n\tPKIStatus cannot be resolved\n");
    }


    public String getServerURL () {throw new Error("Unresolved compilation problem: \n");}

    public void setServerURL (String URL) {throw new Error("Unresolved compilation problem: \n");}

    public int getTSServerPort () {throw new Error("Unresolved compilation problem: \n");}

    public void setServerPort (int port) {throw new Error("Unresolved compilation problem: \n");}

    public int getType () {throw new Error("Unresolved compilation problem: \n");}

    public void setType (int type) {throw new Error("Unresolved compilation problem: \n");}

    public String getPolicyOID () {throw new Error("Unresolved compilation problem: \n");}

    public void setPolicyOID (String OID) {throw new Error("Unresolved compilation problem: \n");}

    public String getTime () {
        throw new Error("Unresolved compilation problems: \n\ttime_stamp_resp cannot be resolved\n\ttime_stamp_resp cannot be resolved\n");
    }

}

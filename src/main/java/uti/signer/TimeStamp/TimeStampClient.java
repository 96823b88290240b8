/*
 * Hashes the given bytes with SHA-1, sends that hash as a DER-encoded time-stamp request over HTTP
 * to the configured server and turns the reply into an X501 attribute. The single response object
 * is shared state: getTSAttribute fills it and getTime reads from it, so getTime belongs after a
 * call that reached the decoding step. Failures come back as null, with the reason left in errMsg.
 */
package uti.signer.TimeStamp;

import com.rsa.asn1.ASN_Exception;
import com.rsa.certj.cert.X501Attributes;
import com.rsa.certj.cert.attributes.NonStandardAttribute;
import com.rsa.certj.cert.attributes.X501Attribute;
import com.rsa.jsafe.JSAFE_InvalidParameterException;
import com.rsa.jsafe.JSAFE_InvalidUseException;
import com.rsa.jsafe.JSAFE_UnimplementedException;

import java.io.IOException;
import java.util.Date;

import utiTS.asn1.TS_MessageImprint;
import utiTS.asn1.TS_PKIStatusInfo;
import utiTS.asn1.TS_Request;
import utiTS.asn1.TS_Response;
import utiTS.cms.PKCS7Exception;
import utiTS.connections.http.TsaHttpClient;

/**
 * Document: TimeStampClient.java
 * Obtine un time stamp de la un server TS prin HTTP si il intoarce
 * sub forma unui atribut X501.
 */

public class TimeStampClient {
	
  /**
   * Created once in the constructor and decoded again on every getTSAttribute call, so it holds
   * only the latest reply.
   */
  TS_Response response;
  TS_Request  request;
  TsaHttpClient httpClient = null;
  TS_PKIStatusInfo stInfo=null;
  private String tsAddress;
  private int    tsPort;
  /**
   * Starts empty; each getTSAttribute call that gets past sending overwrites it, so it reflects
   * only the most recent call.
   */
  private String errMsg="";
  
  public TimeStampClient (String tsAddress,int tsPort) throws PKCS7Exception{

   this.tsAddress=tsAddress;
   this.tsPort=tsPort;
   response= new TS_Response ();
  }
  /**
   * Used unchanged as the type identifier of the returned NonStandardAttribute.
   */
  byte[]  TSTOID = {(byte)0x2a,(byte)0x86,(byte)0x48,(byte)0x86,(byte)0xf7,(byte)0x0d,(byte)0x01,(byte)0x09,(byte)0x10,(byte)0x02, (byte)0x0e};

  /**
   * Returns null when the server cannot be reached, when the reply's signature fails to verify, or
   * when its status is anything other than 0 or 1.
   */
  public X501Attribute getTSAttribute(byte[] data) throws JSAFE_InvalidUseException,
                                                                      JSAFE_UnimplementedException,
		                                                      JSAFE_InvalidParameterException,
		                                                      ASN_Exception,
		                                                      PKCS7Exception {
	    
   X501Attribute tsAttrib=null;
   
   byte[] hashedData = TS_Request.performSHA1Hash (data);

    TS_MessageImprint msgImprint = new TS_MessageImprint ("SHA1", hashedData);
    
    request = new TS_Request (msgImprint);
    request.encode ();
    byte[] derReq = request.getData ();
    System.out.println(" --- trimite Request la server---------");
    
    byte[] respData = null;    

		try {
			// The target is built as "address:port", e.g. a host with port 8080 becomes
			// "host:8080".
			httpClient = new TsaHttpClient (tsAddress + ":" + tsPort);
			respData = httpClient.sendAndReceiveData (derReq);
		} catch (IOException e) {
			errMsg = "Server TS innacesibil: " + e.getMessage ();
			return null;
		}

		response.decodeData(respData);

		byte[] token = response.getToken ();
	    
		     Date tsTime = null;
		     
		     
		     // The signature is checked before the status, so an unverified reply never reaches
		     // status decoding.
		     if(!response.verifySignature ()){
		    	errMsg="TS signature is invalid!!";
		     	return null;
		     }else{
		      
		      byte[] status = response.getStatusBytes ();
		      
		      stInfo = new TS_PKIStatusInfo ();
	             
		      stInfo.decodeData (status);
	             int stat = stInfo.getStatus ();
	             
	         	// 0 = granted, 1 = granted with modifications
	         	if (stat == 0 ||
		                 stat == 1) {
		                 tsAttrib=new NonStandardAttribute(TSTOID, 0, TSTOID.length, token, 0,token.length );
		                 
	         	}
	                 
	                 // Runs for granted and refused statuses alike, so errMsg also carries the
	                 // server's message on success.
	                 errMsg=stInfo.getStatusMessage ();
	             
	           }   
		     
		return tsAttrib;
  }
  
  /**
   * Depends on response having been decoded by an earlier getTSAttribute call.
   */
  public String getTime(){
	   Date tsTime = response.getTSTime ();
	   return tsTime.toLocaleString();
  }
  
  public String getErrMsg(){
   return errMsg;
  }

  
  public static void main(String[] args) throws JSAFE_InvalidUseException, JSAFE_UnimplementedException,
                                                                             JSAFE_InvalidParameterException, 
                                                                             PKCS7Exception,
                                                                             ASN_Exception {
    String messageToBeSigned="Exemplu";
    
    // Expects the server address in args[0] and the port, as a decimal integer, in args[1].
    TimeStampClient tsc = new TimeStampClient(args[0], Integer.parseInt(args[1]));

  X501Attribute TSAttribute = tsc.getTSAttribute (messageToBeSigned.getBytes());

  X501Attributes attributes=new X501Attributes();
  attributes.addAttribute(TSAttribute);
  
    System.out.println ("Time: "+tsc.getTime());
    
   }


}

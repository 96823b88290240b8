package uti.util.xmlParser;

/**
 * Member variables used to identify the application, the form and creation timestamp of the request
 */ 

public class ApplicationValues 
{
/**
 * Unique identifier which identifies the application from which the form was called.
 */	
	private String applicationName;

/**
 * The creation timestamp of the request.
 */	
	private java.util.Date timestamp;
/**
 * Identifies the name of the form from which the request was called.
 */	
	private String formName;
/**
 * Version of the XML used to deploy the information of the request.
 */	
	private String XMLVersion;
	
	
/**
 * Sets the name of the form from which the request was called.  
 * 
 * @param formName the name of the form.
 */		
	public void setFormName(String formName)
	{	
    	this.formName = formName;
	}

/**
 * Sets the unique string value that identifies the application processing the request and building XML from it.  
 * 
 * @param applicationName the unique identifier of the application.
 */	
	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}
	
/**
 *  Sets the version of the XML used to pass the request.  
 * 
 * @param XMLVersion the version of the XML.
 */	
	public void setXMLVersion(String XMLVersion)
	{
		this.XMLVersion = XMLVersion;
	}
	
/**
 * Sets the timestamp of the request.  
 * 
 * @param timestamp the timestamp of the request. Must be received in format dd.MM.yyyy HH:mm:ss, in GMT+2 as BuildXML writes it
 */		
	public void setTimestamp(String timestamp)
	{
		// A new formatter per call keeps this method free of shared parser state. The default
		// lenient parsing applies, and text after a leading match of the pattern is ignored.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		sdf.setTimeZone(java.util.TimeZone.getTimeZone("GMT+2:00"));
		
		try
		{
        	this.timestamp = sdf.parse(timestamp);
       	}
       	catch(java.text.ParseException ex)
       	{
       		// Unparseable text never reaches the caller as an exception. It clears any earlier
       		// timestamp, so getTimestamp returns null afterwards.
       		ex.printStackTrace();
       		this.timestamp=null;
       	}
	}

/**
 * Getter for the form name from which the XML request was called.  
 * 
 * @return the name of the form.
 */		
	public String getFormName()
 	{
 		return this.formName;
 	}

/**
 * Getter for the unique application name that generated(processed) the XML.
 * 
 * @return the unique name/identifer of the application.
 */ 
 	public String getApplicationName()
 	{
 		return this.applicationName;
 	}
 	
	public String getXMLVersion()
 	{
 		return this.XMLVersion;
 	}

 	public java.util.Date getTimestamp()
 	{
 		return this.timestamp;
 	}
 	
 	
 		
 	public String toString()
 	{
 		// Fields that were never set are printed as "null".
 		return new StringBuffer("Application Name:").append(applicationName).append(" Version:")
 		.append(XMLVersion).append(" Timestamp:").append(timestamp)
 		.append(" FormName:").append(formName).toString();
 	}
 	
 	
 	
 	
}

package uti.util.xmlParser;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import uti.util.BuildXML;
import uti.util.HTMLFormReader;

/**
 * A parser, based on a SAX Default Handler, which extracts data from an
 * xml string into objects with all the attributes. 
 *  
 *
 */

public class ParseXML extends DefaultHandler
{
	
	
	// Default parser name
	private static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
	/**
	 * Vector of form elements "hidden" during parsing
	 */
	private Vector request;
/**
 * Object in which the application data, read while parsing, will be hidden.
 */
private ApplicationValues appValues;
/**
 * Used for retriving the currently processed node.
 */
	private String procesedNode;
/**
 * wether the request has any file elements
 */
	private boolean hasFiles=false;
	private int nrOfFiles=0;
	private String timestampText;
	
	/**
	* Parses the xml document found at the given uri and extracts it in objects.
	* This version uses the default driver
	*/
	public void parse(String uri) throws Exception
	{
		// The reader class is loaded by name, so the Xerces parser must be on the classpath at
		// runtime, or this throws.
		XMLReader parser = (XMLReader)Class.forName(this.DEFAULT_PARSER_NAME).newInstance();
	    // do not resolve external entities
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    // External general and parameter entities are not fetched, so their content never reaches
	    // the handler callbacks below.
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // This object receives both content and error events, so one instance holds the result of
	    // one parse.
	    parser.setContentHandler(this);
	    parser.setErrorHandler(this);
	    parser.parse(uri);
	}
	
	/**
	* Parses the xml string received as maseage content and extracts it in objects.
	*/
	public void parse(byte[] xmlByteArray) throws Exception
	{
		XMLReader parser = (XMLReader)Class.forName(this.DEFAULT_PARSER_NAME).newInstance();
	    // do not resolve external entities
	    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    parser.setContentHandler(this);
	    parser.setErrorHandler(this);
		// The bytes are handed to the parser undecoded, so the encoding comes from the XML
		// declaration or the parser's default.
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlByteArray);
    	InputSource is = new InputSource(bais);
		parser.parse(is);
	}
	
	
	//parsing events
	
	public void startDocument() 
	{
		//initialize the vector which stores the parsed input data
		this.request = new Vector(); 
		 // Both holders are replaced at the start of each document, so the getters return null
		 // until a parse has begun.
		 appValues=new ApplicationValues();
		 hasFiles=false;
		 nrOfFiles=0;
		 timestampText="";
		
	}
	
	public void endDocument()
	{
		
	}
	
	public void startElement(String uri, String local, String raw,
                             Attributes attrs) 
    {
		// Element names are matched on the raw qualified name, ignoring case.
		if(BuildXML.ROOT.equalsIgnoreCase(raw))
		{
			if(attrs!=null)
				for(int i=0; i<attrs.getLength();i++)
					
					if("version".equalsIgnoreCase(attrs.getQName(i)))
						appValues.setXMLVersion(attrs.getValue(i));
		}
		
		else if(BuildXML.APPLICATION.equalsIgnoreCase(raw))
		{
			if(attrs!=null)
				for(int i=0;i<attrs.getLength();i++)
					if(BuildXML.APPLICATION_NAME.equalsIgnoreCase(attrs.getQName(i)))
						appValues.setApplicationName(attrs.getValue(i));
		}
		else if(BuildXML.FORM.equalsIgnoreCase(raw))
		{
			if(attrs!=null)
				for(int i=0;i<attrs.getLength();i++)
					if(BuildXML.FORM_NAME.equalsIgnoreCase(attrs.getQName(i)))
						appValues.setFormName(attrs.getValue(i));
							
		}
		else if(BuildXML.INPUT.equalsIgnoreCase(raw))
		{
			// An input is recorded even without attributes, in document order. Lookups by name
			// later return the first one.
			HTMLInput newInput=new HTMLInput();
			
			if(attrs!=null)
				for(int i=0;i<attrs.getLength();i++)
				{
					if(BuildXML.TYPE.equalsIgnoreCase(attrs.getQName(i)))
					{
                    	newInput.setType(attrs.getValue(i));
                    	// Any input whose type is "file", in any case, counts toward the file
                    	// total.
                    	if("file".equalsIgnoreCase(attrs.getValue(i)))
                    	{
                    		hasFiles=true;
                    		nrOfFiles++;
                    	}
					}
           	
           			else if (BuildXML.NAME.equalsIgnoreCase(attrs.getQName(i)))
           			{
                 		newInput.setName(attrs.getValue(i));
                 	}
                }
             
           
       		// The value arrives later through characters, which writes to the last element of this
       		// vector.
       		request.add(newInput);
		}
		else if(BuildXML.SELECTION_NODE.equalsIgnoreCase(raw) && request.size()>0)
		{
			// A select's value is the option of each selected value, joined by the delimiter.
			appendValue(attrs.getValue(BuildXML.SELECTION_OPTION), HTMLFormReader.DELIMITER);
		}
    
    //set the node that was just parsed
    procesedNode=raw;
    }
    
    public void characters(char ch[], int start, int length)
    {
    	String nodeValue = new String(ch, start, length);
   	
    	// Text inside an input element goes to the most recently added input.
    	if(BuildXML.INPUT.equalsIgnoreCase(procesedNode))
    	{
    	
    		// This guards the get below against an empty vector.
    		if(request.size()<=0)
    			return ;
    		
    		// The parser may hand the text in pieces (at an escaped character, for example).
    		appendValue(nodeValue, "");
    		
    	}
    	else if(BuildXML.TIMESTAMP.equalsIgnoreCase(procesedNode))
    			appValues.setTimestamp(timestampText+=nodeValue);

    }

    /** Appends a piece to the value of the last input, after the separator if it has a value. */
    private void appendValue(String piece, String separator)
    {
    	HTMLInput input=(HTMLInput)request.get(request.size()-1);
    	input.setValue(input.getValue()==null ? piece : input.getValue()+separator+piece);
    }

    public Vector getInput()
    {
    	return this.request;
    }
    
    public ApplicationValues getApplicationValues()
    {
    	return this.appValues;
    }
    public boolean getHasFiles()
    {
    	return this.hasFiles;
    }
     public int getNumberOfFiles()
    {
    	return this.nrOfFiles;
    }
    
    /**
     * Clearing the node means text that follows a closing tag is not assigned to any input or
     * timestamp.
     */
    public void endElement(String uri, String local, String raw)
    {
    	
    	//reset the parsed node variable
    	procesedNode=null;
    }
    
  
    /**
     * Warnings and recoverable errors are only logged, and parsing continues.
     */
    public void warning(SAXParseException ex) 
    {
        System.err.println("[Warning] "
                           +getLocationString(ex)+": "
                           +ex.getMessage());
    }
    
    public void error(SAXParseException ex) 
    {
        System.err.println("[Error] "
                           +getLocationString(ex)+": "
                           +ex.getMessage());
    }
    
    public void fatalError(SAXParseException ex) 
        throws SAXException 
    {
        System.err.println("[Fatal Error] "
                           +getLocationString(ex)+": "
                           +ex.getMessage());
        // The rethrow aborts the parse and surfaces in the caller of parse.
        throw ex;
    }

    //
    // Private methods
    //
    
    /** Returns a string of the location. */
    private String getLocationString(SAXParseException ex)
    {
        StringBuffer str = new StringBuffer();

        String systemId = ex.getSystemId();
        if (systemId != null) 
        {
            // Only the part after the last '/' is kept. For "dir/req.xml" at line 3, column 7 this
            // gives "req.xml:3:7". Without a system id it gives ":3:7".
            int index = systemId.lastIndexOf('/');
            if (index != -1) 
                systemId = systemId.substring(index + 1);
            str.append(systemId);
        }
        str.append(':');
        str.append(ex.getLineNumber());
        str.append(':');
        str.append(ex.getColumnNumber());

        return str.toString();

    }

    
    /** Returns a normalized string. */
    protected String normalize(String s) 
    {
        StringBuffer str = new StringBuffer();

        // A null string gives an empty result, not an exception.
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) 
        {
            char ch = s.charAt(i);
            // Only these four characters are escaped. For example, a<b&"c" becomes
            // a&lt;b&amp;&quot;c&quot;. Apostrophes pass through unchanged.
            switch (ch) 
            {
                case '<': 
                {
                    str.append("&lt;");
                    break;
                }
                case '>': 
                {
                    str.append("&gt;");
                    break;
                }
                case '&': 
                {
                    str.append("&amp;");
                    break;
                }
                case '"': 
                {
                    str.append("&quot;");
                    break;
                }
                default: 
                {
                    str.append(ch);
                }
            }
        }

        return str.toString();

    }
}

package uti.util.xmlParser;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Extracts content and parameters from an xml request using the ParseXML class
 *
 */

public class XMLRequest
{
	
	
	/**
	 * A vector with InputObjects containing the list of form elements "hidden" during parsing
	 */
	
	private Vector vInputObjects;
	
	/**
	 * ApplicationValues class containing information about the form within which
	 * the input data was entered.
	 */
	private ApplicationValues appValues=new ApplicationValues();

/**
 * A list of the file names (if any available) passed in the request and their position inside the request.
 *It is content from a private hashtable in which the position of the file inside the request is the key and the name of the file the elements value.
 */
	private Hashtable fileNames=new Hashtable();
	
	private boolean hasFiles=false;
	private int nrOfFiles=0;
	
	/**
	 * @param uri the location of the XML as a uri (file)
	 */
	public XMLRequest(String uri)
	{
		// Each request parses with its own handler, since one handler holds the state of one
		// document.
		ParseXML parseXML;
		
		try
		{
			parseXML = new ParseXML();
			
			parseXML.parse(uri);
		
			initMembers(parseXML);
		}
		catch(Exception e)
		{
			// Any parse failure is swallowed here. The null vector is what getParameter,
			// getParameterValues, getParameterNames and toString read as "no request", and they
			// return null.
			e.printStackTrace();
			vInputObjects=null;
		}
				
	}
	
	/**
	 * 
	 * @param xmlByteArray the request xml stored as an array of bytes
	 */
	public XMLRequest(byte[] xmlByteArray)
	{
		ParseXML parseXML;
		
		try
		{
			parseXML = new ParseXML();
			
			parseXML.parse(xmlByteArray);
			
			initMembers(parseXML);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			vInputObjects=null;
		}
				
	}
	
	
	
	
	private void initMembers(ParseXML parser)
	{
	
				vInputObjects=parser.getInput();
			appValues=parser.getApplicationValues();
			hasFiles=parser.getHasFiles();
			nrOfFiles=parser.getNumberOfFiles();
			// fileNames is built only when at least one file input was seen.
			if(hasFiles==true)
				fileNames=getFileNameAndPosition();
	
	}
	
	/*
	 *  currently compatible with the form of request.getParameter()
	 */
	public String getParameter(String name)
	{
		
		
		if(vInputObjects==null)
			return null;
			
		HTMLInput input=getInputByName(name);
		
		if(input!=null)			
			return getConvertedString(input.getValue());
		
		return null;
		
			
	}
	
	public Enumeration getParameterNames()
	{
		
		
		if(vInputObjects==null)
			return null;
		
		
		return new Enumeration()
		{
			int count=0;
			public boolean hasMoreElements()
		    {
				// The enumeration reads the live vector rather than a copy, so names are returned
				// in document order and duplicates repeat.
				if(count<vInputObjects.size())
					return true;
				return false;
		    }
		    
			public Object nextElement() 
			{
		        synchronized (vInputObjects)
		        {
        			if (count<vInputObjects.size())
        			{
        				
        				HTMLInput input=(HTMLInput)vInputObjects.get(count);
                    	count++;
                   		return getConvertedString(input.getName());
             		}
		        }	
			    throw new NoSuchElementException("Input Enumeration");
			}
		};
		
		
		
			
	}
	
	/*
	 * returns the value unchanged
	 */
	 
	private String getConvertedString(String value)
	{
		return value;
	}
	
	/**
	 * same as the request.getParameterValues
	 * 
	 * @param name the name of the form element which is the search criteria 
	 */
	public String[] getParameterValues(String name)
	{
		if(vInputObjects==null)
			return null;
		
		HTMLInput input=getInputByName(name);
		
		if(input!=null)			
		{
			
			// The type is compared exactly, so "select-multiple" must match case.
			if(input.getType().equals("select-multiple"))
			{
				if(input.getValue()==null)
					return null;
				
				// The value is split at each "%!%", the delimiter ParseXML joins the options with.
				// For example, "a%!%b" gives {"a","b"}.
				return input.getValue().split("%!%");
			}
			else
			{
		
				if(input.getValue()==null)
					return null;
				// Any other type yields a single-element array holding the raw value.
				String[] values=new String[1];	
			
				values[0]=input.getValue();
				return values;
			}
		}
		
		
		return null;
		
			
	}
	
		
	 public boolean hasFiles()
	 {	
	 	return this.hasFiles;
	  }
     public int getNumberOfFiles()
    {
    	return this.nrOfFiles;
    }
   



	public String getFileNameByPosition(int position)
	{
		// The key is the decimal text of position. For example, 2 looks up "2", so the stored
		// value must be exactly that text.
		return (String)this.fileNames.get(""+position);
	}

   	
  	public String getFormName()
 	{
 		return this.appValues.getFormName();
 	}
 	
 	public String getApplicationName()
 	{
 		return this.appValues.getApplicationName();
 	}
 	
 	public String getXMLVersion()
 	{
 		return this.appValues.getXMLVersion();
 	}
 	
  	public Date getTimestamp()
 	{
 		return this.appValues.getTimestamp();
 	}
 	
 	
 	/*
 	 * get input object with equal name
 	 * @param name the name of the form element which is the search criteria 
 	 */
 	private HTMLInput getInputByName(String name)
 	{
 		 
 		return findInput(name, this.NAME);
 			
 	}
 	
 	/*
 	 * get input object with equal type
 	 * @param type the type of the form element which is the search criteria 
 	 */
 	private HTMLInput getInputByType(String type)
 	{
 		
 		return findInput(type, this.TYPE);
 		
 	}
 
 	/**
 	 * searchType is one of TYPE, NAME or VALUE. Any other value matches nothing, and the method
 	 * returns null.
 	 */
 	private HTMLInput findInput(String search, int searchType)
 	{
 		
 		
 		if(this.vInputObjects==null)
 			return null;
 		
 		// The scan returns the first match in document order, comparing case-sensitively.
 		for(int i=0; i<this.vInputObjects.size(); i++)
		{
			HTMLInput input=(HTMLInput)this.vInputObjects.get(i);
		
			switch(searchType)
			{
			 case TYPE:
			 		
			 	if(input.getType().equals(search))
					return input;
					
				break;	
				
			 case NAME:
					if(input.getName().equals(search))
						return input;
					
				break;
			 case VALUE:	
					if(input.getValue().equals(search))
						return input;
					
				break;	
				
				
			}
		}
		
 		return null;
 		
 	
 	}
 
 
 	/*
 	 * builds a hashtable of the inputs of type file, keyed by their value (the position)
 	 * with the input name as element value.
 	 */
 	private Hashtable getFileNameAndPosition()
 	{
 	
 		Hashtable files=new Hashtable();
 		
 		for(int i=0; i<this.vInputObjects.size(); i++)
		{
			HTMLInput input=(HTMLInput)this.vInputObjects.get(i);
		
			
			
			if(input.getType().equalsIgnoreCase("file"))
			{
				// The input's value (its position) is the key and its name is the element. When
				// two inputs share a position, the later one replaces the earlier.
				files.put(input.getValue(),input.getName());
				System.out.println("name:"+input.getName()+" pos:"+input.getValue());
			}
						
		}
 		
 		return files;
 	}


	public String toString()
	{
		if(this.vInputObjects==null)
			return null;
		StringBuffer temp=new StringBuffer();
		
		// The application values come first, then each input followed by "|".
		temp.append(new StringBuffer("Application params: ").append(appValues.toString()).toString());
		
		for(int i=0; i<this.vInputObjects.size(); i++)
		{
			HTMLInput input=(HTMLInput)this.vInputObjects.get(i);
		
			temp.append(input.toString()).append("|");
		}
		
		return temp.toString();
	}
 	
  
 	
 	
 	
 	/**
 	 * These selectors are used only by findInput.
 	 */
 	private static final int TYPE=1;
 	private static final int NAME=2;
 	private static final int VALUE=3;
 	
 	
 	
 	
 	
 	
 	
 	
 	
 	
 	
}

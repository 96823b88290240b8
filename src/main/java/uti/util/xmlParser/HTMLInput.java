package uti.util.xmlParser;

/**
 * One input of the signed form, as ParseXML reads it: its type, name and value.
 */
public class HTMLInput
{
	private String type;
	private String name;
	private String value;

	public void setType(String type)
	{
		this.type = type;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getType()
	{
		return this.type;
	}

	public String getName()
	{
		return this.name;
	}

	public String getValue()
	{
		return this.value;
	}

	public String toString()
	{
		return new StringBuffer("Type:").append(type).append(" Name:").append(name)
			.append(" Value:").append(value).toString();
	}
}

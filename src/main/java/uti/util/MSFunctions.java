/*
 * Loads a native library when the class is first used and exposes one native method.
 */
package uti.util;

public class MSFunctions 
{
	static 
  {
		try 
    {
     	 // A load failure ends the whole JVM with status 1 rather than throwing to the caller.
     	 System.loadLibrary("MSFunctions");
		}
		catch (UnsatisfiedLinkError e) 
    {
       System.out.println("cannot load file MSFunctions.dll");
       System.exit(1);
		}
	}

	public native void GKFR();


}

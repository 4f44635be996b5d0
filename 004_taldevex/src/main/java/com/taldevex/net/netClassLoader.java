package com.taldevex.net;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

/**
 * This class is used to load classes over a network.
 */
public class netClassLoader extends ClassLoader
{
  String m_baseUrl = null;
  static Hashtable m_cache = new Hashtable ();

  public netClassLoader (String baseUrl)
  {
    m_baseUrl = baseUrl;
  }

  protected synchronized byte [] loadClassData(String name) 
      throws ClassNotFoundException 
  {
    // build url path
    String url = m_baseUrl +
        ( m_baseUrl.endsWith ("/") ? "" : (name.startsWith ("/") ? "" : "/")) +
        name.replace ('.', '/') + ".class";

    try {
      // create a url for the class
      URL u = new URL (url);

      // open up a connection
      URLConnection uc = u.openConnection ();
      uc.connect ();
      int dataLen = uc.getContentLength ();

      // allocate an array for class data
      if (dataLen == -1) 
        throw new ClassNotFoundException ();
      byte[] data = new byte[dataLen];

      // read class from socket
      InputStream is = uc.getInputStream ();
      int total = 0; 
      int remain = dataLen;
      int result = 0;
      // Reads until the declared length arrives or the stream ends early. On early end, the
      // unfilled tail of the array stays zero.
      while (remain > 0 && (result = is.read (data, total, remain)) != -1) {
        total += result; remain -= result;
      }

      // close connection
      is.close ();
			is = null;
			u = null;
      return data;

    } catch (Exception e) {
      throw new ClassNotFoundException ();
    }
  }

  public synchronized Class loadClass (String name, boolean resolve)
      throws ClassNotFoundException
  {
    Class c = null;

    // if system class, process normally
    try {
      // System classes always come from the system loader, so they are never fetched from the URL.
      return findSystemClass (name);

    } catch (Exception e) { }

    try {
      // check cache
      c = (Class) m_cache.get (name);

      // if not present then load from some url
      if (c == null) {
      
        byte[] b = loadClassData (name);
      
        try {
          c = defineClass (name, b, 0, b.length);
          m_cache.put (name, c);
      
        } catch (ClassFormatError e) {
          throw new ClassNotFoundException (e.toString ());
        }
      }
      if (resolve) resolveClass (c);

    } catch (Exception e) {
     // Every failure, including a cached class that fails to resolve, reaches the caller as
     // ClassNotFoundException.
     throw new ClassNotFoundException (name, e);
    }
    return c;
  }
}

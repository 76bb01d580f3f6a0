/*
 * Sends one HTTPS request per call to a base URL plus path and query parameters, and returns the
 * response body as UTF-8 text. GET requests always send a nonce header. The reply is accepted only
 * if the server echoes that nonce and returns a signature header equal to the signer's signature
 * over reply, date stamp and nonce. POST and PUT bodies get headers from the signer when one is
 * set. Failures surface as StyleException carrying a status or code, or as IllegalStateException.
 */
package app.layout2;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

final class HttpRestClient
{
  protected static String POST_METHOD = "POST";
  protected static String GET_METHOD = "GET";
  protected static String PUT_METHOD = "PUT";
  protected static String DELETE_METHOD = "DELETE";

  public static String nullToEmpty(String s)
  {
    return s == null ? "" : s;
  }

  /**
   * Throws NullPointerException when s is null.
   */
  public static String longToString(Long s)
  {
    return s.toString();
  }

  private String baseUrl = null;
  private RequestSigner signer = null;

  /**
   * Strips one trailing slash so paths can start with one. A null or empty baseUrl leaves the
   * field null, which makes send throw code 1005.
   */
  public static HttpRestClient create(RequestSigner signer, String baseUrl)
  {
    HttpRestClient c = new HttpRestClient();
    c.signer = signer;
    if (baseUrl != null && baseUrl.length() > 0)
    {
      if ("/".equals(baseUrl.substring(baseUrl.length() - 1)))
	c.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
      else
	c.baseUrl = baseUrl;
    }
    return c;
  }

  public final String send(String path, String method, Map<String, String> params, String body)
  {
    String baseUrl = this.baseUrl;
    if (baseUrl == null || baseUrl.length() == 0)
      throw new StyleException(1005, baseUrl);
    StringBuilder urlSb = new StringBuilder(baseUrl);
    urlSb.append(path);
    // Pairs are joined with ? and then & in the map's key order, with keys and values appended as
    // given.
    if (params.keySet().size() > 0)
    {
      boolean first = true;
      String sep = "?";
      for (String key : params.keySet())
      {
	if (first)
	  first = false;
	else
	  sep = "&";
	urlSb.append(sep);
	urlSb.append(key);
	urlSb.append("=");
	urlSb.append(params.get(key));
      }
    }
    HttpsURLConnection connection = null;
    HashMap<String, String> headers = new HashMap<String, String>();
    // For GET the signer works on the URL builder before it is parsed, so its changes reach the
    // request URL.
    if (method.equals(GET_METHOD) && signer != null)
      signer.sign(urlSb, headers);

    URL url = null;
    try
    {
      url = new URL(urlSb.toString());
    }
    catch (Exception e)
    {
      throw new StyleException(0, e.getMessage());
    }
    String nonce = UUID.randomUUID().toString();
    // The token is the stamp (MMddyyhhmm, where hh is the 12-hour hour), a comma and a random
    // UUID; the stamp and UUID are reused in the reply check.
    String nonceDateStamp = (new SimpleDateFormat("MMddyyhhmm")).format(Calendar.getInstance().getTime());
    String nonceToken = nonceDateStamp + "," + nonce;
    try
    {
      connection = (HttpsURLConnection) url.openConnection();
      // A timeout of 0 means the connect waits without limit.
      connection.setConnectTimeout(0);
      connection.setRequestProperty("Content-Type", "application/xml");
      connection.setRequestProperty("User-agent", LicenseInfo.getProductName());

      if (method.equals(GET_METHOD))
      {
	connection.setRequestProperty("nonce", nonceToken);
	connection.setRequestMethod("GET");
      }
      else if (method.equals(POST_METHOD))
      {
	addSignatureHeaders(headers, connection, body);
	connection.setRequestMethod("POST");
	connection.setDoOutput(true);
	OutputStream os = connection.getOutputStream();
	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	writer.write(body);
	writer.flush();
	writer.close();
	os.close();
      }
      else if (method.equals(PUT_METHOD))
      {
	addSignatureHeaders(headers, connection, body);
	connection.setRequestMethod("PUT");
	connection.setDoOutput(true);
	OutputStream os = connection.getOutputStream();
	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	writer.write(body);
	writer.flush();
	writer.close();
	os.close();
      }
      else if (method.equals(DELETE_METHOD))
      {
	connection.setRequestMethod("DELETE");
      }
      // The whole body is read in 1024-byte chunks before the status is checked. For error
      // statuses getInputStream throws, and the IOException branch below reports the status.
      InputStream is = connection.getInputStream();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] byteBuffer = new byte[1024];
      byte[] byteData = null;
      int nLength = 0;
      while ((nLength = is.read(byteBuffer, 0, byteBuffer.length)) != -1)
	baos.write(byteBuffer, 0, nLength);
      baos.flush();
      byteData = baos.toByteArray();
      is.close();
      baos.close();
      int rc = connection.getResponseCode();
      // Only 200, 201 and 202 count as success; any other status throws with the body as its
      // message.
      if (rc == HttpURLConnection.HTTP_OK || rc == HttpURLConnection.HTTP_ACCEPTED	|| rc == HttpURLConnection.HTTP_CREATED)
      {
	String reply = new String(byteData, "utf8");
	if (method.equals(GET_METHOD))
	{
	  String aString = connection.getHeaderField("nonce");
	  if (aString == null || !aString.equals(nonceToken))
	    throw new StyleException(401, "not allowed");
	  aString = connection.getHeaderField("signature");
	  if (aString == null)
	    throw new StyleException(401, "not allowed");
	  byte[] ba1 = reply.getBytes("utf8");
	  if (ba1 == null)
	    throw new StyleException(401, "not allowed");
	  byte[] ba2 = nonceDateStamp.getBytes("utf8");
	  byte[] ba3 = nonce.getBytes("utf8");
	  // The signed data is the reply bytes, then the date stamp, then the nonce, all UTF-8, with
	  // no separators.
	  byte[] ba4 = new byte[ba1.length + ba2.length + ba3.length];
	  System.arraycopy(ba1, 0, ba4, 0, ba1.length);
	  System.arraycopy(ba2, 0, ba4, ba1.length, ba2.length);
	  System.arraycopy(ba3, 0, ba4, ba1.length + ba2.length, ba3.length);
	  String s = signer.computeSignature(ba4);
	  if (!s.equals(aString))
	    throw new StyleException(401, "not allowed");
	}
	return reply;
      }
      throw new StyleException(rc, new String(byteData, "utf8"));
    }
    catch (StyleException ae)
    {
      // Rethrown as is so the 401 and status errors above are not rewrapped as code 999 below.
      throw ae;
    }
    catch (IOException e)
    {
      // A null connection means openConnection failed, so there is no status to report.
      if (connection == null)
	throw new IllegalStateException(e.getMessage());
      else
      {
	try
	{
	  int rc = connection.getResponseCode();
	  throw new StyleException(rc, e.getMessage());
	}
	catch (IOException e2)
	{
	  throw new IllegalStateException(e.getMessage() + "\r\n" + e2.getMessage());
	}
      }
    }
    catch (Exception e)
    {
      // Other failures, such as a non-HTTPS URL failing the cast to HttpsURLConnection, become
      // code 999.
      throw new StyleException(999, e.getMessage());
    }
    finally
    {
      if (connection != null)
	connection.disconnect();
    }
  }

  private HttpRestClient()
  {
    super();
  }

  //	Lets the signer compute headers for the body and sets them on the connection
  private void addSignatureHeaders(Map<String, String> headers, HttpsURLConnection connection, Object body)
  {
    if (signer != null)
    {
      // Clears headers first so only entries from this signing reach the connection.
      headers.clear();
      signer.sign(new StringBuilder((String) body), headers);
      for (String k : headers.keySet())
	connection.setRequestProperty(k, headers.get(k));
    }
  }
}

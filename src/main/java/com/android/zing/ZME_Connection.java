/*
 * Sends form POSTs and multipart file uploads through one shared HTTP client, built once in the
 * static initializer, and unwraps the JSON envelope the server returns. doRequest adds fixed
 * client fields to the caller's map, URL-encodes the map into a form body and returns the raw
 * reply text. request wraps doRequest: it turns a nonzero "error_code" into ZME_Error and
 * otherwise returns the "data" value. upload does the same unwrapping for a multipart body made of
 * getBinaryHeader, getPostData and a closing boundary, handed to MultipartEntity along with the
 * file and a progress listener.
 */
package com.android.zing;

import android.util.Log;

import com.android.zing.api.ZME_ASyncGraphAPI;
import com.android.zing.multipart.MultipartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

final public class ZME_Connection
{
	/**
	 * The boundary comes from MultipartEntity, so the declared content type and the delimiters
	 * written in the body agree.
	 */
	protected static final String CONTENT_TYPE_HEADER = "multipart/form-data; boundary="+MultipartEntity.BOUNDARY;
	protected static final String MULTIPART_BOUNDRY = "--"+MultipartEntity.BOUNDARY+"\r\n";
	/**
	 * The trailing "--" marks the last part of a multipart body, while MULTIPART_BOUNDRY opens
	 * each part.
	 */
	protected static final String MULTIPART_BOUNDRY_END = "--"+MultipartEntity.BOUNDARY+"--\r\n";
	
	/**
	 * getBinaryHeader joins the three binary pieces around the file name and content type; the
	 * blank line in PART3 separates the part headers from the file bytes.
	 */
	protected static final String CONTENT_DISPOSITION_HEADER_BINARY_PART1 
    	= "Content-Disposition: form-data; name=\"file\"; filename=\"";
	
	protected static final String CONTENT_DISPOSITION_HEADER_BINARY_PART2 
    	= "\"\r\nContent-Type: ";
	
	protected static final String CONTENT_DISPOSITION_HEADER_BINARY_PART3 
    	= "\r\n\r\n";

	protected static final String CONTENT_DISPOSITION_HEADER_PART1 
		= "Content-Disposition: form-data; name=\"";

	protected static final String CONTENT_DISPOSITION_HEADER_PART2
		= "\"\r\n\r\n";
	
	protected static final int BINARY_MULTIPART_CHUNK_SIZE = 65536;
	
	public static final int BUFFER_SIZE = 4 * 1024;
	
	private static final String TAG = "ZME_Connection";
	/**
	 * Assigned once by the static block below and returned unchanged by getHttpClient, so every
	 * request shares its connection pool.
	 */
	private static HttpClient client = null;
	
	static {
		KeyStore trustStore = null; 
		try {
		    trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		} catch (KeyStoreException e1) {
		    e1.printStackTrace();
		}
		try {
		    // A KeyStore must be loaded before use; with a null stream it starts with no entries.
		    trustStore.load(null, null);
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		} catch (CertificateException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}

		SSLSocketFactory sf = null;
		try {
		    sf = new CustomSSLSocketFactory(trustStore);
		} catch (KeyManagementException e) {
		    e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		} catch (KeyStoreException e) {
		    e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
		    e.printStackTrace();
		}

		// The browser-compatible verifier lets a wildcard certificate name match subdomains at any
		// depth.
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "utf-8");

		// With expect-continue off, bodies are sent at once instead of waiting for a "100
		// Continue" reply.
		params.setBooleanParameter("http.protocol.expect-continue", false);

		// 30000 ms, which is 30 seconds, applies both to opening the connection and to each socket
		// read.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		// The thread-safe manager lets concurrent calls share the single client.
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

		client = new DefaultHttpClient(ccm, params);
	}
	
	/**
	 * The caller's map is modified in place, so it must be mutable. The body text is returned
	 * whatever the HTTP status.
	 */
	public static String doRequest(final String endpoint, final Map<String, String> params)
		throws HttpException, ClientProtocolException, IOException 
	{
		final HttpClient httpclient = getHttpClient();

		// These keys overwrite any same-named entries the caller supplied.
		params.put("_ver", "6.01");
		params.put("_client_ver", "android-6.01");
		params.put("platform", "android");
		
		final HttpPost post = getPostEntity(endpoint, buildPostData(params));
		
		Log.d(TAG, "doRequest-" + endpoint + "?");
	
		return EntityUtils.toString(httpclient.execute(post).getEntity());
	}
	
	/**
	 * Transport failures from doRequest propagate unchanged because they happen outside the try.
	 * For example, {"error_code":0,"data":{"id":5}} returns the JSONObject {"id":5}.
	 * {"error_code":-13,"error_message":"expired"} throws ZME_Error("expired", "", -13).
	 */
	public static Object request(final String endpoint, final Map<String, String> params)
		throws HttpException, ClientProtocolException, IOException, ZME_Error
	{
		Log.d(TAG, ">>>> ZME_Connection :: do request with endpoint '" + endpoint + "'");
		final long startTime = System.currentTimeMillis();
		
		Object ret = null;
		
		String resp = doRequest(endpoint, params);
		
		try {

			Log.d(TAG, ">>>> ZME_Connection:: response => " + resp);
			
			final JSONObject jsonResp = parseResponseToJSON(resp);
		    
			// An empty, blank or literal "null" body becomes error code -9999.
			if (jsonResp == null) throw new ZME_Error("response null", -9999);
			
			// A missing or non-numeric error_code throws JSONException, which the generic handler
			// below reports as -100005.
			Long errorCode = jsonResp.getLong("error_code");
			
			if (errorCode != 0) {
				
				String errorType = "";
				
				if (jsonResp.has("error_type")) errorType = jsonResp.getString("error_type");
				
				String errorMessage = "unknown error";
				
				if (jsonResp.has("error_message")) errorMessage = jsonResp.getString("error_message");
				
				throw new ZME_Error(errorMessage, errorType, (int)((long)errorCode));
			}
			// A success reply without "data" also throws JSONException and becomes a -100005
			// error.
			ret = jsonResp.get("data");
		}
		catch (ZME_Error e) {
			throw e;
		}
		catch (Exception e) {
			e.printStackTrace();
			// The raw response is put into the message so the failing reply can be seen by the
			// caller.
			throw new ZME_Error("resp='" + resp + "-" + e.getMessage(), "httpclient-Exception", -100005);
		}
		
		final long diff = System.currentTimeMillis() - startTime;
		Log.d(TAG, "<<<< ZME_Connection :: do request with endpoint '" + endpoint + "'-elapse=" + diff + " msecs");
		return ret;
	}
	
	public static Object upload(final File photoFile, final String endpoint, final Map<String, String> params, 
			ZME_ASyncGraphAPI.RequestListener listener, int bufferSize) throws ZME_Error, IOException
	{
		
		byte[] byteData = null;
		
		Log.d(TAG, ">>>> ZME_Connection :: do upload with endpoint '" + endpoint + "'");
		final long startTime = System.currentTimeMillis();
		
		boolean canReadFile = false;
		
		canReadFile = photoFile.canRead();
	
		if (canReadFile) {
			
			FileInputStream fin;
			
			try {
				// An open failure is reported with the message "upload", the exception text as the
				// error type, and code -100005.
				fin = new FileInputStream(photoFile);
			}  catch (Exception ex) {
				throw new ZME_Error("upload", ex.getMessage(), -100005);
			}
			
			byteData = new byte[(int) photoFile.length()];
			
			try {
				fin.read(byteData);
			} finally {
				fin.close();
			}
			
		}
		
		String filePath = photoFile.getAbsolutePath();
		// For "/sdcard/a/pic.jpg" this gives fileName "pic.jpg" and extFile "jpg", so the part is
		// declared as "image/jpg". A path with no dot makes lastIndexOf return -1, so extFile
		// becomes the whole path.
		String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		String extFile = filePath.substring(filePath.lastIndexOf(".") + 1);
		String resp = "";
		
		final HttpClient httpclient = getHttpClient();
		
		Object ret = null;

		try {
			
			// The closing boundary is left out here because endDataBytes supplies it after the
			// file.
			final String mMultipartPostData = getPostData(params, false);
			
			final byte[] headerDataBytes = getBinaryHeader(fileName, extFile).getBytes();
 
			final byte[] postDataBytes = mMultipartPostData.getBytes("UTF-8");
			// The leading CRLF ends the file bytes before the closing delimiter.
			final byte[] endDataBytes = ("\r\n" + MULTIPART_BOUNDRY_END).getBytes();
			
		    HttpContext httpContext = new BasicHttpContext();
		    HttpPost httpPost = new HttpPost(endpoint);
		    
		    MultipartEntity multipartContent = new MultipartEntity(photoFile, 
		    		headerDataBytes, 
		    		postDataBytes, 
		    		endDataBytes, bufferSize);
		    
		    multipartContent.setListener(listener);

		    httpPost.setEntity(multipartContent);

		    resp = EntityUtils.toString(httpclient.execute(httpPost, httpContext).getEntity());
			
			final JSONObject jsonResp = parseResponseToJSON(resp);
		    
			if (jsonResp == null) throw new ZME_Error("response null", -9999);
			
			Long errorCode = jsonResp.getLong("error_code");
			
			if (errorCode != 0) {
				
				String errorType = "";
				
				if (jsonResp.has("error_type")) errorType = jsonResp.getString("error_type");
				
				String errorMessage = "unknown error";
				
				if (jsonResp.has("error_message")) errorMessage = jsonResp.getString("error_message");
				
				throw new ZME_Error(errorMessage, errorType, (int)((long)errorCode));
			}
			
			ret = jsonResp.get("data");
			
		} catch (ClientProtocolException ex) {
			throw new ZME_Error("resp='" + resp + "-" + ex.getMessage(), "httpclient-ClientProtocolException", -100005);
		} catch (IOException ex) {
			throw new ZME_Error("resp='" + resp + "-" + ex.getMessage(), "httpclient-IOException", -100005);
		} catch (Exception ex) {
			throw new ZME_Error("resp='" + resp + "-" + ex.getMessage(), "httpclient-Exception", -100005);
		}
		
		final long diff = System.currentTimeMillis() - startTime;
		Log.d(TAG, "<<<< ZME_Connection :: do upload with endpoint '" + endpoint + "'-elapse=" + diff + " msecs");
		return ret;
		
	}
	
	/**
	 * Generates the Multipart header for the binary image.
	 * This header is formatted as per HTTP content-disposition specification,
	 * allowing for the binary image data to be sent to the server.
	 * 
	 * @param filename the file name
	 * @param MIMEType the image subtype, used as "image/" + MIMEType
	 * @return MultiPart ready String for use in posting binary data
	 * @throws IOException 
	 */
	protected static String getBinaryHeader(String filename, String MIMEType) throws IOException {
	  // For ("pic.jpg", "jpg") this yields "--B\r\nContent-Disposition: form-data; name=\"file\";
	  // filename=\"pic.jpg\"\r\nContent-Type: image/jpg\r\n\r\n", where B is
	  // MultipartEntity.BOUNDARY.
	  return MULTIPART_BOUNDRY
	         + CONTENT_DISPOSITION_HEADER_BINARY_PART1 + filename
	         + CONTENT_DISPOSITION_HEADER_BINARY_PART2 + "image/" + MIMEType
	         + CONTENT_DISPOSITION_HEADER_BINARY_PART3;
	}
	
	/**
	 * Generates the Multipart data as a formatted String. This formatted as per
	 * the HTTP multipart form data specification.  This does not build the
	 * binary data.
	 * 
	 * @param postData form fields to write, may be null
	 * @param includeCloseMultipart whether to append the closing boundary
	 * @return the multipart text, empty if there are no fields
	 */
	protected static String getPostData(Map<String,String> postData, boolean includeCloseMultipart) {
	  
	  StringBuilder multipartBuffer = new StringBuilder();

	  try {
	  
	  	if (postData != null && postData.size() > 0) {
	      
	  		Iterator<String> ii = postData.keySet().iterator();
	  		
	  		// Fields are written in the map's iteration order. For {"a":"1"} the loop appends
	  		// "--B\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n". A null value is
	  		// appended as the text "null".
	  		while (ii.hasNext()) {
	        
	        String key = ii.next();
	        String value = postData.get(key);
	
	        multipartBuffer
	          .append(MULTIPART_BOUNDRY)
	          .append(CONTENT_DISPOSITION_HEADER_PART1)
	          .append(key)
	          .append(CONTENT_DISPOSITION_HEADER_PART2)
	          .append(value)
	          .append("\r\n");
	          
	      }
	      
	  		// The closing delimiter is only added when at least one field was written; a null or
	  		// empty map always yields "".
	  		if (includeCloseMultipart) {
	        multipartBuffer.append(MULTIPART_BOUNDRY_END);
	      } 
	  	
	  	}

	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	  
	  return multipartBuffer.toString();
	  
	}
	
	private static List<NameValuePair> buildPostData(final Map<String, String> params)  {
		  
		final List<NameValuePair> postData = new ArrayList<NameValuePair>(); 
		  
		String query = ""; 
		// The pairs keep the map's iteration order, which becomes the field order in the encoded
		// body.
		for (Map.Entry<String, String> entry: params.entrySet()) { 
			postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			query += entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) +"&";
		}

		return postData;

	}
	
	private static HttpPost getPostEntity(final String endpoint, final List<NameValuePair> params)
		throws HttpException 
	{
		final HttpPost post = new HttpPost(endpoint);
	
		try {

			// The body is encoded as application/x-www-form-urlencoded in UTF-8. An encoding
			// failure is rethrown as HttpException, so callers handle a single checked type.
			final UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(form);

		} catch (UnsupportedEncodingException e) {

			Log.d(TAG, "Got exception in getPostEntity(). Cannot initialize parameter for post request!");
			
			e.printStackTrace();

			throw new HttpException("Unable to initialize POST request");

		}

		return post;

	}
	
	private static JSONObject parseResponseToJSON(String resp) throws ParseException, JSONException, IOException 
	{
		// A null result makes both request and upload raise -9999. Any other text that is not a
		// JSON object makes the constructor throw JSONException.
		if (resp == null || resp.trim().length() == 0 || resp.trim().equals("null")) return null;
		final JSONObject data = new JSONObject(resp);
		
		return data;
	}
	
	 public static HttpClient getHttpClient() {
		 return client;
	 } 
}

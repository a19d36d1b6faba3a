/*
 * Builds GET or POST requests from a URL and a string map, executes them with Apache HttpClient,
 * and returns the reply as text, as bytes, or as the unread response. The static block runs once
 * on class load and sets up a shared parameter set and a thread-safe connection manager. Every
 * client made by getHttpClient draws connections from that one pool. Each public method picks a
 * GET or POST builder, executes the request, and, except the raw variant, decodes a gzip body when
 * the server sent Content-Encoding "gzip". Per-instance state is the cached client and the debug
 * flag that the last sendRequest call stored.
 */
package com.android.zing;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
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
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends HTTP requests (GET/POST) through a shared connection manager.
 */
class ZME_Request {

	/**
	 * Socket buffer size in bytes, applied once to the shared parameters in the static block.
	 */
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	/**
	 * Text placed after a newline at the start of every error log message in the request methods.
	 */
	private static final String EXCEPTION_REQUEST = "exception_request";
	// -----------------------------------
	// PUBLIC PROPERTY
	// -----------------------------------
	public static String TAG = ZME_Request.class.getSimpleName();

	/**
	 * The static block copies this value into the shared parameters at class load and then
	 * overwrites it with a literal 30000, so assigning this field later does not change the
	 * timeout actually used.
	 */
	public static int CONNECTION_TIMEOUT = 30 * 1000; //ms
	/**
	 * Copied into the shared parameters at class load and then overwritten by a literal 30000 in
	 * the same block, so later assignments have no effect on requests.
	 */
	public static int SOCKET_TIMEOUT = 30 * 1000; //ms
	public static int NOTIFICATION_SOCKET_TIMEOUT = 20 * 1000; //ms
	
	/**
	 * Pool shared by every client from getHttpClient; the catch blocks call
	 * closeIdleConnections(0) on it so that pooled sockets are dropped after a failure.
	 */
	private static ClientConnectionManager m_connectionManager = null;
	/**
	 * One parameter set serves both the connection manager and every DefaultHttpClient, so
	 * timeouts and charset are identical for all requests.
	 */
	private static HttpParams m_httpParameters = new BasicHttpParams();
	
	/**
	 * The single instance that getInstance creates on its first call and returns on every later
	 * call.
	 */
	private static ZME_Request s_this = null;

	public static ZME_Request getInstance() {
		if (s_this == null) {
			s_this = new ZME_Request();
		}
		return s_this;
	}

	/**
	 * Shared HTTP parameters and connection manager setup
	 */
	static {
		// create and initialize http parameters
		m_httpParameters.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		// Expect-continue is switched off just above, so a POST body goes out without waiting for
		// an interim reply; TcpNoDelay disables Nagle batching, and all timeouts are in
		// milliseconds.
		HttpConnectionParams.setConnectionTimeout(m_httpParameters, CONNECTION_TIMEOUT);
		HttpConnectionParams.setTcpNoDelay(m_httpParameters, true);
		HttpConnectionParams.setSoTimeout(m_httpParameters, SOCKET_TIMEOUT);
		HttpConnectionParams.setSocketBufferSize(m_httpParameters, DEFAULT_SOCKET_BUFFER_SIZE);
		HttpProtocolParams.setVersion(m_httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(m_httpParameters, "utf-8");
		// These two calls set the connection and socket timeouts again to a literal 30000 ms,
		// replacing the values taken from the public fields a few lines up.
		HttpConnectionParams.setConnectionTimeout(m_httpParameters, 30 * 1000 /*milliseconds*/);
		HttpConnectionParams.setSoTimeout(m_httpParameters, 30 * 1000/*milliseconds*/);

		KeyStore trusted = null;
		try
		{
			trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		}
		catch (KeyStoreException e1)
		{
			e1.printStackTrace();
		}
		try
		{
			// A KeyStore must be loaded before use; load(null, null) initialises it with no
			// entries, and it is then handed to CustomSSLSocketFactory.
			trusted.load(null, null);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Failures while building the https socket factory are logged or printed and not rethrown.
		SSLSocketFactory sf = null;
		try
		{
			sf = new CustomSSLSocketFactory(trusted);
		}
		catch (KeyManagementException e)
		{
			Log.e( TAG, e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (KeyStoreException e)
		{
			e.printStackTrace();
		}
		catch (UnrecoverableKeyException e)
		{
			e.printStackTrace();
		}

		// Host names are checked with HttpClient's browser-compatible verifier.
		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		// Plain sockets serve http on port 80 and sf serves https on port 443; the registry feeds
		// the thread-safe manager, which pools connections across threads.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", sf, 443));
		m_connectionManager = new ThreadSafeClientConnManager(m_httpParameters, schemeRegistry);
	}

	/**
	 * Created lazily by getHttpClient. sendRequest and sendRequestResponseByte reset it to null in
	 * their finally blocks, so their next call builds a fresh client over the same pool.
	 */
	private HttpClient m_client = null;
	/**
	 * Set only by the four-argument sendRequest; logDebug reads it, so every method's debug
	 * logging depends on the value from the last sendRequest call.
	 */
	private boolean _debug = false;

	/**
	 * Normal request with method GET
	 * 
	 * @param url
	 *            url
	 * @param postData
	 *            data
	 * @param debug
	 * @return
	 * @throws HttpException
	 * @throws ClientProtocolException
	 * @throws IOException
	 *             , http IOException
	 */
	public String sendRequest(String url, Map<String, String> postData, boolean debug) throws HttpException, ClientProtocolException, IOException {
		// Same as the four-argument overload with the GET method.
		return sendRequest(url, ZME_RequestMethodEnum.GET, postData, debug);
	}

	/**
	 * Normal request
	 * 
	 * @param url
	 *            url
	 * @param method
	 *            POST/GET
	 * @param postData
	 *            data
	 * @param debug
	 * @return
	 * @throws HttpException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String sendRequest(String url, ZME_RequestMethodEnum method, Map<String, String> postData, boolean debug) throws HttpException,
			ClientProtocolException, IOException {
		// Stored before any work so that logDebug calls made by the helpers during this request
		// follow this flag.
		this._debug = debug;
		InputStream is = null;
		GZIPInputStream ungzip = null;
		String resData = "";
		long t = 0;
		HttpEntity resEntity = null;
		// Start time. After execute, t is reused to hold elapsed milliseconds, so the logged
		// figure covers building and executing the request but not reading the body.
		t = System.currentTimeMillis();

		try {
			HttpClient client = getHttpClient();
			HttpResponse res = null;
			if (method == ZME_RequestMethodEnum.GET) {
				// send GET request
				HttpGet httpGet = getPostEntityByGetMethod(url, postData);
				if (httpGet == null) {
					logDebug("httpGet null");
					return "";
				}

				// Execute HTTP Get Request
				res = client.execute(httpGet);

				t = System.currentTimeMillis() - t;

			} else {
				// send POST request
				HttpPost httppost = getPostEntityByPostMethod(url, postData);
				if (httppost == null) {
					logDebug("httpPost null");
					return "";
				}
				// Execute HTTP Post Request
				res = client.execute(httppost);

				t = System.currentTimeMillis() - t;

			}
			// The body stream comes from the entity and is read fully below.
			resEntity = res.getEntity();
			is = resEntity.getContent();

			Header content_encoding = resEntity.getContentEncoding();
			logDebug("Do get url='" + url + "' take " + t + " msec");
			// The match is exact and case-sensitive: a header value of "GZIP" or "x-gzip", or no
			// header, means the bytes are read as plain text.
			if (content_encoding == null || !content_encoding.getValue().equals("gzip")) {
				resData = convertStreamToString(is);
			} else {
				ungzip = new GZIPInputStream(is);
				resData = convertStreamToString(ungzip);
			}
		} catch (SocketTimeoutException ex) {
			// Closing connections idle for 0 ms clears the whole idle pool, so the next request
			// opens a fresh socket; the exception is then rethrown to the caller.
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);

			throw ex;

		} catch (ClientProtocolException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);

			throw ex;
		} catch (HttpHostConnectException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);

			throw ex;
		} catch (ConnectException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();

			throw ex;
		} catch (IOException ex) {
			// A general I/O failure is logged and rethrown, but the idle pool is left as it is.
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);

			throw ex;
		} finally {
			// Runs on success, on an early return and on a rethrow; errors while closing are
			// swallowed so that they cannot replace the result or the original exception.
			try {
				if (ungzip != null)
					ungzip.close();

				if (is != null)
					is.close();

				// The pool and its connections survive; only the client wrapper is discarded.
				m_client = null;
				System.gc();
			} catch (Exception e1) {

			}
		}
		// Holds the decoded body with each line ending in "\n", or "" if the body was empty.
		return resData;
	}

	public HttpResponse sendRequestResponseRaw(String route, Map<String, String> postData, boolean debug) throws HttpException, ClientProtocolException,
			IOException {
		return sendRequestResponseRaw(route, ZME_RequestMethodEnum.GET, postData, debug);
	}

	/**
	 * Returns the response without reading its entity. The caller has to consume or close the
	 * entity so that the pooled connection is released. Every listed exception is logged and
	 * swallowed, and res is returned, which is null if execute failed.
	 */
	public HttpResponse sendRequestResponseRaw(String route, ZME_RequestMethodEnum method, Map<String, String> postData, boolean debug)
			throws HttpException, ClientProtocolException, IOException {

		HttpResponse res = null;
		try {
			HttpClient client = getHttpClient();
			if (method == ZME_RequestMethodEnum.GET) {
				// send GET request
				HttpGet httpGet = getPostEntityByGetMethod(route, postData);
				if (httpGet == null) {
					// Logged only when debug is true and _debug, from the last sendRequest call,
					// is also true.
					if (debug)
						logDebug("httpGet null");
					return res;
				}
				// Execute HTTP Get Request
				res = client.execute(httpGet);

			} else {
				// send POST request
				HttpPost httppost = getPostEntityByPostMethod(route, postData);
				if (httppost == null) {
					if (debug)
						logDebug("httpPost null");
					return res;
				}
				// Execute HTTP Post Request
				res = client.execute(httppost);

			}

		} catch (SocketTimeoutException ex) {
			// Unlike sendRequest, failures here are not rethrown; res stays null.
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);

		} catch (ClientProtocolException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();

		} catch (HttpHostConnectException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();

		} catch (ConnectException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();
		} catch (IOException ex) {
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();
		}

		return res;
	}

	public byte[] sendRequestResponseByte(String route, Map<String, String> postData, boolean debug) throws HttpException, ClientProtocolException,
			IOException {
		return sendRequestResponseByte(route, ZME_RequestMethodEnum.GET, postData, debug);
	}

	/**
	 * Like sendRequest but it yields raw decoded bytes and keeps no timing. Every exception,
	 * unchecked ones included, is logged and swallowed, so any failure returns null.
	 */
	public byte[] sendRequestResponseByte(String route, ZME_RequestMethodEnum method, Map<String, String> postData, boolean debug) throws HttpException,
			ClientProtocolException, IOException {
		InputStream is = null;
		GZIPInputStream ungzip = null;
		byte[] resData = null;
		HttpEntity resEntity = null;
		try {
			HttpClient client = getHttpClient();
			HttpResponse res = null;
			if (method == ZME_RequestMethodEnum.GET) {
				// send GET request
				HttpGet httpGet = getPostEntityByGetMethod(route, postData);
				if (httpGet == null) {
					if (debug)
						logDebug("httpGet null");
					return null;
				}
				// Execute HTTP Get Request
				res = client.execute(httpGet);
			} else {
				// send POST request
				HttpPost httppost = getPostEntityByPostMethod(route, postData);
				if (httppost == null) {
					if (debug)
						logDebug("httpPost null");
					return null;
				}
				// Execute HTTP Post Request
				res = client.execute(httppost);
			}
			resEntity = res.getEntity();
			is = resEntity.getContent();

			Header content_encoding = resEntity.getContentEncoding();

			// The same exact-match gzip rule as sendRequest decides whether the stream is
			// unwrapped.
			if (content_encoding == null || !content_encoding.getValue().equals("gzip")) {
				resData = convertStreamToByteArray(is);
			} else {
				ungzip = new GZIPInputStream(is);
				resData = convertStreamToByteArray(ungzip);
			}
		} catch (SocketTimeoutException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
		} catch (ClientProtocolException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();
		} catch (HttpHostConnectException ex) {
			m_connectionManager.closeIdleConnections(0, TimeUnit.MILLISECONDS);
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
		} catch (ConnectException ex) {
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();
		} catch (IOException ex) {
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			Log.e(TAG, "\n" + EXCEPTION_REQUEST + ex.toString(), ex);
			ex.printStackTrace();
		} finally {
			try {
				if (ungzip != null) {
					ungzip.close();
				}
				if (is != null)
					is.close();

				m_client = null;
				System.gc();
			} catch (Exception e1) {

			}
		}
		return resData;
	}

	// -------------------------------------------------------------------
	// HELPERS
	// -------------------------------------------------------------------
	private void logDebug(String message) {
		// Messages are printed only while the instance-wide flag stored by sendRequest is true.
		if (_debug)
			Log.d(TAG, message);
	}

	private HttpGet getPostEntityByGetMethod(String route, Map<String, String> postData) {
		String url = route;
		String sParamData = buildGetData(postData);
		url += "?" + sParamData;
		logDebug("url=" + url);

		// Using The HTTPGET Method
		HttpGet httpGet = new HttpGet(url);
		// Requests a gzip body, which the reading methods unwrap when the reply's header says
		// "gzip".
		httpGet.setHeader("Accept-Encoding", "gzip");
		httpGet.setHeader("User-Agent", "ZingMe");

		return httpGet;
	}

	/**
	 * Sends the map as a form-encoded body. With a null map there is no entity and neither the
	 * Accept-Encoding nor the User-Agent header is set. An encoding failure becomes an
	 * HttpException for the caller.
	 */
	private HttpPost getPostEntityByPostMethod(String route, Map<String, String> postData) throws HttpException {
		// send POST request
		// Using The Post Method
		HttpPost httpPost = new HttpPost(route);

		if (postData != null) {
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(buildPostData(postData)));
			} catch (UnsupportedEncodingException e) {
				logDebug("Got exception in getPostEntity(). Cannot initialize parameter for post request!");
				e.printStackTrace();
				throw new HttpException("Unable to initialize POST request");
			}
			httpPost.setHeader("Accept-Encoding", "gzip");
			httpPost.setHeader("User-Agent", "ZingMe");

		}

		return httpPost;
	}

	/**
	 * The client wraps the shared manager and parameters, so a new client still reuses pooled
	 * connections.
	 */
	private HttpClient getHttpClient() {
		if (m_client == null)
			m_client = new DefaultHttpClient(m_connectionManager, m_httpParameters);

		return m_client;
	}

	/**
	 * build GET data (URL-encoded query string)
	 * 
	 * @param params
	 * @return
	 */
	private static String buildGetData(Map<String, String> params) {
		// Pairs follow the map's key iteration order and are joined by "&". For example {q:"a&b",
		// n:"2"} gives "q=a%26b&n=2" if q comes first. A null value makes URLEncoder throw
		// NullPointerException.
		if (params != null) {
			StringBuilder result = new StringBuilder();
			boolean first = true;
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (first) {
					first = false;
				} else {
					result.append("&");
				}
				result.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(params.get(key)));
			}
			return result.toString();
		} else {
			return "";
		}
	}

	/**
	 * build POST data (form name/value pairs)
	 * 
	 * @param params
	 * @return
	 */
	private static List<NameValuePair> buildPostData(Map<String, String> params) {
		// Requires a non-null map, which the only caller checks. Values go in unencoded, because
		// UrlEncodedFormEntity encodes them.
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			NameValuePair param = new BasicNameValuePair(key, params.get(key));
			reqParams.add(param);
		}
		return reqParams;
	}

	/**
	 * Reads the stream to its end in one call. Any exception returns null, which
	 * sendRequestResponseByte then passes to its caller.
	 */
	private byte[] convertStreamToByteArray(InputStream is) {
		byte[] arr = null;
		try {
			arr = is.readAllBytes();
		} catch (Exception e) {
			System.gc();
		}
		return arr;
	}

	/**
	 * get String content from inputstream
	 * 
	 * @param is
	 * @return
	 */
	private String convertStreamToString(InputStream is) {
		// Reading line by line and appending "\n" rewrites line endings. For example "a\r\nb"
		// becomes "a\nb\n", and a body without a final newline gains one. The reader uses the
		// platform default charset.
		String result = "";
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
			} finally {
				try {
					// Closes the stream passed in; when that is the GZIP wrapper, closing it also
					// closes the entity stream beneath.
					is.close();
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
					System.gc();
				}
			}
			// Text read before a failure is still returned, so a broken read can yield a partial
			// body rather than an error.
			result = sb.toString();
		} catch (Exception e) {
			System.gc();
		}

		return result;
	}

}

/*
 * Sends a form-encoded HTTP POST on the shared TaskExecutor pool and reports the outcome through a
 * ResponseListener. execute copies the map into KeyValue pairs, queues a new request and returns
 * at once. run then builds the UTF-8 form body and executes it. It passes the listener the body
 * bytes on status 200, or null for any other status or any exception.
 */
package com.net.http;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.net.model.KeyValue;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class PostRequest extends RequestBase {
	List  pairs = null;
	DefaultHttpClient httpClient;

	private PostRequest(String url, List paramsMap, ResponseListener listener) {
		this.url = url;
		this.pairs = paramsMap;
		this.listener = listener;
	}

	/**
	 * Keys and values are cast to String, so a map holding other types throws ClassCastException
	 * here, on the calling thread, before anything is queued.
	 */
	public static void execute(String url, Map paramsMap, ResponseListener listener) {

		List paramList = new ArrayList();

		Set keys = paramsMap.keySet();

		Iterator iterator = keys.iterator();

		while (iterator.hasNext()) {

			String key = (String) iterator.next();

			paramList.add(new KeyValue(key, (String) paramsMap.get(key)));

		}

		TaskExecutor.getInstance().submit(new PostRequest(url, paramList, listener));

	}

	public final void run() {

		try {

			request  = new HttpPost(this.url);

			// These 15-second limits come from RequestBase and are set on the request itself,
			// while the client created below gets its own 5-second connect and 15-second socket
			// timeouts.
			request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);

			request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);

			List nameValuePairs = new ArrayList();
	        
	        // With no pairs the form body is empty, but the POST is still sent.
	        if(pairs != null && pairs.size() != 0){
	            Iterator iterator = pairs.iterator();
	            String strParams = "";
	            while(iterator.hasNext()){
	                KeyValue param = (KeyValue)iterator.next(); 
	                strParams += param.getName() + "=" + param.getValue() + "&";
	                BasicNameValuePair basicNameValuePair = new BasicNameValuePair(param.getName(), param.getValue());
	                nameValuePairs.add(basicNameValuePair);
	            }		
	        }
	            
			((HttpPost)request).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			
			if(httpClient == null){
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 15000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				httpClient = new DefaultHttpClient(httpParameters);

				
			}
			
			HttpResponse response = httpClient.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				ByteArrayOutputStream outp = new ByteArrayOutputStream();
				response.getEntity().writeTo(outp);
				listener.onData(outp.toByteArray());

				outp.close();
			} else {
				listener.onData(null);
			}

		} catch (Exception e) {

			listener.onData(null);

		} finally {
			// The connection manager is shut down after each run, on success or failure; each
			// execute call creates a fresh PostRequest and therefore a fresh client.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

}

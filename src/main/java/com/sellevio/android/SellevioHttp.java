/*
 * Blocking HTTP GET and POST helpers that return the response body as one string. They return the
 * "*error*" marker when an I/O exception occurs. Each call creates its own client and shuts its
 * connection manager down in a finally block, so no client is reused between calls.
 */
package com.sellevio.android;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

//API functions for accessing external environment
public class SellevioHttp {
	/**
	 * Returned instead of throwing. A response whose body is exactly this text cannot be told
	 * apart from a failure.
	 */
	static final String ERROR_STRING = "*error*";
	
	static String Get(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		
		try {
		    HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
		
			// InputStreamReader here decodes with the platform default charset, not the charset
			// the response declares.
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String tmp;
			String result = "";
			// readLine strips line terminators and the lines are joined with nothing between them,
			// so a body of "a\nb" comes back as "ab".
			while ( (tmp = rd.readLine()) != null ) {
				result += tmp;
			}
			return result;
		} catch (IOException e) {
			Log.d("Sellevio", String.format("Error sending http get (%s)", e.getMessage()));
			return ERROR_STRING;
		} finally {
			// Runs after the return value is built, on both the success path and the error path,
			// and releases the connection.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	static String Post(String url, String data) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		
		// The declared charset matches the UTF-8 encoding given to StringEntity below.
		httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
		try {
			httppost.setEntity(new StringEntity(data, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String tmp;
			String result = "";
			while ( (tmp = rd.readLine()) != null ) {
				result += tmp;
			}
			return result;
			
		} catch (IOException e) {
			Log.d("Sellevio", String.format("Error sending http post (%s)", e.getMessage()));
			return ERROR_STRING;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}

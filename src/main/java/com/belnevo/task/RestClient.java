/*
 * Collects name and value pairs and sends them as a form: in the query string for GET, or in the
 * body for POST. The UTF-8 body of a 200 answer is stored for getResponse. Call AddParam, then
 * Execute, then getResponse.
 */
package com.belnevo.task;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends form parameters to one address and keeps the answer's body.
 */
public class RestClient {

	public enum RequestMethod {
		GET, POST
	}

	private String url;
	private String response;
	private ArrayList<String[]> params = new ArrayList<String[]>();

	public RestClient(String url) {
		this.url = url;
	}

	public void AddParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	/**
	 * Throws when the server can't be reached or answers with a status other than 200.
	 */
	public void Execute(RequestMethod method) throws Exception {
		// Each name and value is URL-encoded as UTF-8 and joined with &, and a null value is sent
		// empty; for example, ("q","a b") and ("n",null) give q=a+b&n=.
		StringBuilder form = new StringBuilder();
		for (String[] param : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
		}
		String address = url;
		if (method == RequestMethod.GET && form.length() > 0) {
			address += "?" + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Ten seconds each to connect and to read, after which the call throws.
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setRequestMethod(method.name());
		if (method == RequestMethod.POST) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		// On a failed call, response keeps its earlier body, or null if no call has succeeded yet.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			body.write(buffer, 0, len);
		}
		in.close();
		response = body.toString("UTF-8");
	}

	public String getResponse() {
		return response;
	}
}

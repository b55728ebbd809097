package com.belnevo.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

// SKELETON: to be written
public class SSLSocketFactoryEx {
	public static HttpClient getNewHttpClient() { return new DefaultHttpClient(); }
}

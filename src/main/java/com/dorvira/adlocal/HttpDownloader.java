/*
 * Runnable that performs one HTTP GET and reports the outcome through a Handler. setDownloadInfo
 * must be called before run. run downloads the body and, if a parser is set, feeds the body to it
 * and copies its output into the Bundle. It then sends one message, if a handler is set, whose
 * Bundle holds "thread_result" and whose obj holds the caught exception or null.
 */
package com.dorvira.adlocal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class HttpDownloader implements Runnable {
	private String url = null;
	private Handler handler = null;
	private AdLocalParser parser = null;
	
	public HttpDownloader() {
		
	}
	
	public void setDownloadInfo(String url, Handler handler, AdLocalParser parser) {
		this.url = url;
		this.handler = handler;
		this.parser = parser;		// 이 객체가 NULL 이면 응답 데이터는 파싱하지 않는다.
	}
	
	@Override
	public void run() {
		Bundle bundle = new Bundle();
		boolean result = true;
		Exception exception = null;
		
		try {
			HttpGet getMethod = new HttpGet(url);
			
			HttpParams params = new BasicHttpParams();
			// Connect and read each time out after 6000 ms, and either timeout ends up in the
			// catch below as a failure.
			HttpConnectionParams.setConnectionTimeout(params, 6000);
			HttpConnectionParams.setSoTimeout(params, 6000);	// 응답이 멈춘 서버에서 무한 대기하지 않도록
			HttpClient client = new DefaultHttpClient(params);
			
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseBody;
			try {
				// BasicResponseHandler returns the body as a String and throws for status codes of
				// 300 or above, which also counts as a failure.
				responseBody = client.execute(getMethod, responseHandler);
			} finally {
				client.getConnectionManager().shutdown();	// 매번 만든 클라이언트의 연결을 닫는다
			}
			
			if (parser != null) {
				parser.parsing(responseBody);
				parser.putResult(bundle);
			}
		} catch (Exception except) {
			result = false;
			exception = except;
		}
		
		// Set after the try so the flag is present on success and on failure alike; the message is
		// handled on the handler's own thread.
		bundle.putBoolean("thread_result", result);
		
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.setData(bundle);
			msg.obj = exception;
			handler.sendMessage(msg);
		}
	}
}

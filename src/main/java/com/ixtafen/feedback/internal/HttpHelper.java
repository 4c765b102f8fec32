/*
 * Wraps one OkHttp client with 30-second connect, read and write timeouts to send blocking GET and
 * POST requests. Each method builds a request, adds any extra headers, executes it on the calling
 * thread and returns the status code plus the whole body as a string in an HttpResult. Non-2xx
 * statuses come back as ordinary results, while network failures and timeouts surface as
 * IOException.
 */
package com.ixtafen.feedback.internal;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 使用okhttp来进行网络访问
 */
final class HttpHelper {
	private OkHttpClient client;

	public HttpHelper() {
		client = new OkHttpClient.Builder()
				.writeTimeout(30, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.connectTimeout(30, TimeUnit.SECONDS)
				.build();
	}


	/**
	 * Sends the GET with no extra headers.
	 */
	HttpResult get(String url) throws IOException {
		return getWithHeaders(url, null);
	}

	HttpResult post(String url, String body) throws IOException {
		return postWithHeaders(url, body, null);
	}

	HttpResult getWithHeaders(String url, Map<String, String> extraHeaders) throws IOException {
		final Request.Builder builder = new Request.Builder().url(url).get();
		// header() replaces any existing value for the same name; a null or empty map adds
		// nothing.
		if (null != extraHeaders && !extraHeaders.isEmpty()) {
			for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
				builder.header(e.getKey(), e.getValue());
			}
		}
		// execute() blocks until the response arrives, so on Android these methods must run off
		// the main thread.
		final Response resp = client.newCall(builder.build()).execute();
		final ResponseBody body = resp.body();
		// string() reads the full body into memory; the body is null only when the response
		// carries none.
		return new HttpResult(resp.code(), body == null ? null : body.string());
	}

	HttpResult postWithHeaders(String url, String body, Map<String, String> extraHeader) throws IOException {
		final Request.Builder builder = new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.parse("application/json"), body));
		if (null != extraHeader && !extraHeader.isEmpty()) {
			for (Map.Entry<String, String> e : extraHeader.entrySet()) {
				builder.header(e.getKey(), e.getValue());
			}
		}
		final Response resp = client.newCall(builder.build()).execute();
		final ResponseBody responseBody = resp.body();
		return new HttpResult(resp.code(), responseBody == null ? null : responseBody.string());
	}

	/**
	 * Takes a prebuilt RequestBody, so the caller picks the media type and content, e.g. for
	 * non-JSON uploads.
	 */
	HttpResult postBody(String url, RequestBody body, Map<String, String> extraHeader) throws IOException {
		final Request.Builder builder = new Request.Builder().url(url).post(body);
		if (null != extraHeader && !extraHeader.isEmpty()) {
			for (Map.Entry<String, String> e : extraHeader.entrySet()) {
				builder.header(e.getKey(), e.getValue());
			}
		}
		final Response resp = client.newCall(builder.build()).execute();
		final ResponseBody responseBody = resp.body();
		return new HttpResult(resp.code(), responseBody == null ? null : responseBody.string());
	}




	/**
	 * Immutable pair of status code and body text, the body null when the response had none.
	 */
	static final class HttpResult {
		final int code;
		final String body;

		public HttpResult(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}
}

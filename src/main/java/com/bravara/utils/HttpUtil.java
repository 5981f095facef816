/*
 * Runs a GET or a JSON POST on a fresh DefaultHttpClient and returns the body decoded as UTF-8.
 * Both public methods share execute, which shuts that client down after every request.
 */
package com.bravara.utils;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 同步网络请求，调用方在自己的线程中使用。
 * 返回响应体文本（任何状态码都返回其正文），连不上时返回 ""。
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";

	public static String sendGet(String url) {
		return execute(new HttpGet(url));
	}

	/** 以 JSON 提交 entity */
	public static String sendPost(String url, StringEntity entity) {
		HttpPost post = new HttpPost(url);
		post.addHeader("Content-Type", "application/json;charset=utf-8");
		post.setEntity(entity);
		return execute(post);
	}

	private static String execute(HttpUriRequest request) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			// A response with no body, such as a 204, yields "".
			if (response.getEntity() == null) {
				return "";
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, request.getURI() + " : " + e);
			return "";
		} finally {
			// Runs after the return as well, so each request's connections are released whether it
			// succeeded or failed.
			client.getConnectionManager().shutdown();
		}
	}
}

/*
 * Builds a multipart/form-data body by hand over HttpURLConnection: a count field, then one file
 * part per image, then the closing boundary. It reads the whole reply as UTF-8 text.
 */
package com.bravara.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 图片上传（同步，调用方在自己的线程中使用）
 */
public class UploadImagesUtil {
	private static final String TAG = "UploadImagesUtil";
	private static final String BOUNDARY = "----ydhqUploadBoundary";

	/**
	 * 一次 multipart/form-data POST 上传前 count 张本地图片：字段 count，文件字段 file0..file(count-1)。
	 * 服务器应答 {"errcode":"0","picurl":"保存路径1;保存路径2;"}（每个路径后跟 ";"，无图片时 picurl 为 ""）。
	 *
	 * @return 服务器应答正文；非 200 或连不上时返回 ""
	 */
	public static String uploadImgs(String url, int count, List<String> localPaths) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Every part starts with -- plus the boundary and CRLF, and its headers end with a
			// blank line; the boundary must match the one in the Content-Type header.
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"count\"\r\n\r\n"
					+ count + "\r\n").getBytes("UTF-8"));
			// count must not exceed localPaths.size(), or get(i) throws; with count 2 the parts
			// are count, file0 and file1.
			for (int i = 0; i < count; i++) {
				File file = new File(localPaths.get(i));
				out.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// A missing file throws FileNotFoundException, which is an IOException, so the
				// whole upload returns "".
				InputStream in = new FileInputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				// Ends the file's bytes before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The final boundary carries a trailing -- to mark the end of the body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any reply other than 200, even another 2xx, is logged and returned as "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " : HTTP " + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, url + " : " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

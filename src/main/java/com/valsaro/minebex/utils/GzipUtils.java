/*
 * Converts between strings and GZIP bytes, encoding with UTF-8 unless a charset is given. Both
 * directions return null for null or empty input and for any IOException, including an unknown
 * charset, so callers must check for null.
 */
package com.valsaro.minebex.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * <p>
 * Gzip 压缩与解压
 * </p>
 */
public final class GzipUtils {

	public static final String DEFAULT_CHARSET = "UTF-8";

	private GzipUtils() {
	}

	public static byte[] compress(String content) {
		return compress(content, DEFAULT_CHARSET);
	}

	public static byte[] compress(String content, String charset) {
		// Whitespace-only text also yields null, so it does not survive a round trip.
		if (content == null || content.trim().length() == 0)
			return null;
		ByteArrayOutputStream byteStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(byteStream);
			IOUtils.write(content.getBytes(charset), gzip);
			// Closing the GZIP stream writes its trailer, so reading the buffer before this would
			// give incomplete data.
			gzip.close();
			return byteStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(byteStream);
		}
		return null;
	}

	public static String decompress(byte[] bytes) {
		return decompress(bytes, DEFAULT_CHARSET);
	}

	public static String decompress(byte[] bytes, String charset) {
		if (bytes == null || bytes.length == 0)
			return null;
		GZIPInputStream gzip = null;
		ByteArrayInputStream byteStream = null;
		ByteArrayOutputStream result = null;
		try {
			result = new ByteArrayOutputStream();
			byteStream = new ByteArrayInputStream(bytes);
			// Input without a valid GZIP header, or with corrupt data, fails with an IOException
			// and returns null.
			gzip = new GZIPInputStream(byteStream);
			IOUtils.copy(gzip, result);
			return result.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(gzip);
			IOUtils.closeQuietly(byteStream);
			IOUtils.closeQuietly(result);
		}
		return null;
	}

}

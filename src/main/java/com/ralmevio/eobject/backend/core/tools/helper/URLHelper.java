package com.ralmevio.eobject.backend.core.tools.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.eclipse.jetty.util.URIUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class URLHelper {
	private static final Logger LOGGER = LoggerFactory.getLogger(URLHelper.class);

	/**
	 * Get the bytes of the file accessible from the url parameter
	 * @param url : the url from witch we want to get the bytes of the file
	 * @return bytes of the file accessible from the url parameter
	 * @throws IOException 
	 */
	public static byte[] getBytesOfURL(URL url) throws IOException {
		int read;
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		URLConnection connection = url.openConnection();
		int sizeToDownload = connection.getContentLength();
		// A server that omits Content-Length reports -1 and is rejected, as is an empty resource.
		if(sizeToDownload<=0)
			throw new IOException("size of resource <= 0 : resource = " + url.getFile());

		InputStream is = connection.getInputStream();
		try{
			byte[] buffer = new byte[1024];
			int sizeDownloaded=0;
			while ((read = is.read(buffer)) > 0) {
				result.write(buffer, 0, read);
				result.flush();
				sizeDownloaded += read;
			}
			// A truncated download, e.g. 512 of 1024 bytes, fails instead of returning partial
			// data.
			if(sizeToDownload!=sizeDownloaded)
				throw new IOException("sizeDownloaded / sizeToDownload : "+sizeDownloaded+"o / " + sizeToDownload + "o");
		}finally{
			result.close();
			is.close();
		}
		return result.toByteArray();
	}

	/**
	 * Encodes a string for URL
	 * @param stringToEncode : the String to encode for being used in url
	 * @return encoded string to be used as url
	 * @throws UnsupportedEncodingException
	 */
	public static String encode(String stringToEncode) throws UnsupportedEncodingException {
		// URLEncoder turns spaces into "+"; they are replaced with the path-style "%20" from
		// Jetty's encodePath.
		return URLEncoder.encode(stringToEncode, "UTF-8").replace(URLEncoder.encode(" "), URIUtil.encodePath(" "));
	}
}

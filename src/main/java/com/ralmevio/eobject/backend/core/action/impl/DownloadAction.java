/*
 * Downloads the file at bin-url into the download folder of the update workspace. Before writing,
 * it checks the file against an MD5 file beside it on the server, when that file can be fetched.
 * An MD5 file that cannot be fetched only skips the check, but a mismatch aborts the action. The
 * file is held wholly in memory until it is written. Rollback does nothing.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.tools.helper.MD5Helper;
import com.ralmevio.eobject.backend.core.tools.helper.URLHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadAction extends ExecutableAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(DownloadAction.class);
	private static final String BIN_URL_KEY = "bin-url";

	public void checkParameters() throws ActionException {
		String fileURL = parameters.get(BIN_URL_KEY);
		if (fileURL == null) {
			throw new ActionException(BIN_URL_KEY + " entry is missing in parameters");
		}

		try {
			new URL(fileURL);
		} catch (Throwable e) {
			throw new ActionException(e);
		}
	}

	public void execute() throws ActionException {

		checkParameters();
		String fileURL = parameters.get(BIN_URL_KEY);

		LOGGER.debug("fileToDownload={}", fileURL);

		// The MD5 name cuts the file name at its first dot. A URL ending in /dist/agent-2.1.tar.gz
		// gives /dist/agent-2.md5, and a name with no dot such as /dist/agent gives
		// /dist/agent.md5.
		String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
		int dotIndex = fileName.indexOf('.');
		String md5File = fileURL.substring(0, fileURL.lastIndexOf('/') + 1)
				+ (dotIndex < 0 ? fileName : fileName.substring(0, dotIndex)) + ".md5";

		try {

			URL url = new URL(fileURL);
			URL md5URL = new URL(md5File);

			try {
				byte[] bytesDownloaded = URLHelper.getBytesOfURL(url);

				try {
					byte[] bytesOfMD5 = URLHelper.getBytesOfURL(md5URL);

					// The MD5 file is passed whole, decoded with the platform default charset. Any
					// trailing content is left for MD5Helper.check to handle.
					if (!MD5Helper.check(bytesDownloaded, new String(bytesOfMD5))) {
						throw new ActionException("check md5 failed");
					}
				} catch (NoSuchAlgorithmException e) {
					LOGGER.warn("following exception was thrown", e);
				} catch (IOException e) {
					LOGGER.debug("no md5 found for check");
				}

				try {

					// mkdirs creates the workspace path too if it is absent. Its result is not
					// checked, so a failure shows up as FileNotFoundException when the file is
					// opened.
					File targetDir = new File("/opt/e-object-agent/updateWorkSpace", "download");
					if (!targetDir.exists()) {
						targetDir.mkdirs();
					}

					// FileOutputStream truncates any file of the same name in the download folder.
					FileOutputStream writer = new FileOutputStream(new File(targetDir, fileName));
					try {
						writer.write(bytesDownloaded);
						writer.flush();
					} catch (IOException e) {
						LOGGER.warn("an IOException was thrown", e);
						throw new ActionException("writting in file failed", e);
					} finally {
						writer.close();
					}

				} catch (FileNotFoundException e) {
					// This is caught before the outer IOException handler, so a file that cannot
					// be opened gets its own message rather than a download failure.
					throw new ActionException("open file failed", e);
				}
			} catch (IOException e) {
				throw new ActionException("fail to download file " + fileURL, e);
			}
		} catch (MalformedURLException e) {
			throw new ActionException(fileURL + " url is malformed", e);
		}
	}

	public void rollback(Map<String, String> parameters) {

	}
}

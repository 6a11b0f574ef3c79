/*
 * Extracts an archive from a fixed download directory into the destination directory named in the
 * action parameters, then recursively sets mode 755 on that destination by running chmod. execute
 * checks that both parameters are present and keeps the archive path inside the download
 * directory. It then checks that the file exists, and only after that streams it to ArchiveHelper.
 * Every checked failure on that path, including a failed check, surfaces as an ActionException.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.tools.helper.ArchiveHelper;
import com.ralmevio.eobject.core.exception.EObjectCoreException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.compressors.CompressorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UncompressAction extends ExecutableAction {

	private final static String ARCHIVE_NAME_KEY = "archive-name";

	private final static String DESTINATION_DIRECTORY_KEY = "destination-directory";

	private final static Logger LOGGER = LoggerFactory.getLogger(UncompressAction.class);

	@Override
	public void checkParameters() throws ActionException {
		// Only presence is checked, so an empty archive-name passes here. execute then rejects it,
		// because the download directory's own path does not start with that path plus a trailing
		// separator.
		LOGGER.info("check parameters for uncompress action {}", this.parameters);
		String destinationDirectory = this.parameters.get(DESTINATION_DIRECTORY_KEY);
		String archiveName = this.parameters.get(ARCHIVE_NAME_KEY);
		if (destinationDirectory == null) {
			throw new ActionException("destination-directory is missing in parameters");
		}
		if (archiveName == null) {
			throw new ActionException("archive-name is missing in parameters");
		}
	}

	@Override
	public void execute() throws ActionException {
		LOGGER.info("uncompress {}", this.parameters);
		// Checked again here so that execute fails early even when it is called without a prior
		// checkParameters.
		this.checkParameters();
		String destinationDirectory = this.parameters.get(DESTINATION_DIRECTORY_KEY);
		String archiveName = this.parameters.get(ARCHIVE_NAME_KEY);
		File downloadDirectory = new File("/opt/e-object-agent/updateWorkSpace", "download");
		File archive = new File(downloadDirectory, archiveName);
		try {
			// Canonical paths resolve .. segments and symbolic links. A name such as ../x.zip
			// resolves to the parent of download and is rejected before its existence is tested.
			if (!isInsideDirectory(downloadDirectory, archive)) {
				throw new ActionException("archive " + archiveName + " is outside download directory");
			}
		} catch (IOException e) {
			throw new ActionException(e);
		}
		if (!archive.exists()) {
			throw new ActionException("archive " + archiveName + " not found");
		}
		try {
			FileInputStream fis = new FileInputStream(archive);
			try {
				ArchiveHelper.uncompressArchive(archiveName, destinationDirectory, fis);
				// Permissions change only after extraction returns without an exception.
				changePermissions(destinationDirectory);
			} catch (ArchiveException e) {
				throw new ActionException(e);
			} catch (CompressorException e) {
				throw new ActionException(e);
			} catch (EObjectCoreException e) {
				throw new ActionException(e);
			} catch (IOException e) {
				throw new ActionException(e);
			} catch (InterruptedException e) {
				throw new ActionException(e);
			} finally {
				// A failure while closing is dropped so that it cannot replace an exception
				// already in flight.
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			throw new ActionException(e);
		}
	}

	@Override
	public void rollback(Map<String, String> parameters) {

	}

	private static boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		// The trailing separator stops a sibling such as download2 from matching the prefix
		// download.
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	private static void changePermissions(String directory) throws IOException, InterruptedException {
		// The -- ends option parsing, so a destination that begins with a dash is taken as a path.
		ProcessBuilder builder = new ProcessBuilder("chmod", "-R", "755", "--", directory);
		builder.redirectErrorStream(true);
		Process process = builder.start();
		InputStream in = process.getInputStream();
		try {
			byte[] buffer = new byte[1024];
			// The merged output is drained before waitFor so that chmod cannot stall on a full
			// pipe.
			while (in.read(buffer) != -1) {
				// discard output
			}
		} finally {
			in.close();
		}
		process.waitFor();
	}
}

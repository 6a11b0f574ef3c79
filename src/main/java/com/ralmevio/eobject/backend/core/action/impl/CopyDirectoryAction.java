/*
 * Copies a source directory into a target directory with FileHelper.copyDir, passing replace-files
 * as the overwrite flag. All three parameters are required. No rollback data is recorded, and
 * rollback does nothing, so copied files remain after an undo.
 */
package com.ralmevio.eobject.backend.core.action.impl;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.tools.helper.FileHelper;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyDirectoryAction extends ExecutableAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(CopyDirectoryAction.class);

	private static final String SOURCE_DIRECTORY_KEY = "source-directory";
	private static final String TARGET_DIRECTORY_KEY = "target-directory";
	private static final String REPLACE_FILES_KEY = "replace-files";

	public void checkParameters() throws ActionException {
		LOGGER.info("check parameters for copy directory action {}", parameters);
		String sourceDirectory = parameters.get(SOURCE_DIRECTORY_KEY);
		String targetDirectory = parameters.get(TARGET_DIRECTORY_KEY);
		String replaceFiles = parameters.get(REPLACE_FILES_KEY);

		if (sourceDirectory == null) {
			throw new ActionException(SOURCE_DIRECTORY_KEY + " entry is missing in parameters");
		}

		if (targetDirectory == null) {
			throw new ActionException(TARGET_DIRECTORY_KEY + " entry is missing in parameters");
		}

		if (replaceFiles == null) {
			throw new ActionException(REPLACE_FILES_KEY + " entry is missing in parameters");
		}

		// parseBoolean throws for no string, so every value that is present passes this check.
		// Only "true", in any letter case, reads as true, and values such as "yes" or "1" read as
		// false.
		try {
			Boolean.parseBoolean(replaceFiles);
		} catch (Throwable e) {
			throw new ActionException(REPLACE_FILES_KEY + " value " + replaceFiles + " is not a boolean");
		}
	}

	public void execute() throws ActionException {
		LOGGER.info("copy directory {}", parameters);
		checkParameters();
		String sourceDirectory = parameters.get(SOURCE_DIRECTORY_KEY);
		String targetDirectory = parameters.get(TARGET_DIRECTORY_KEY);

		boolean replaceFiles = Boolean.parseBoolean(parameters.get(REPLACE_FILES_KEY));
		// Both paths are given a trailing slash, so "/a/src" is passed as "/a/src/" and copyDir
		// always receives slash-terminated directories.
		if (!sourceDirectory.endsWith("/")) {
			sourceDirectory = sourceDirectory + "/";
		}
		if (!targetDirectory.endsWith("/")) {
			targetDirectory = targetDirectory + "/";
		}
		try {
			FileHelper.copyDir(sourceDirectory, targetDirectory, replaceFiles);
		} catch (Throwable e) {
			throw new ActionException(e);
		}
	}

	public void rollback(Map<String, String> parameters) {

	}

}

package com.ralmevio.velnotia.api.managers;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * DownloadManager provides access APIs to download files.
 */
public class DownloadManager {

  /** Singleton instance */
  private static DownloadManager instance;
  private static final String TAG          = "DownloadManager";
  /** TIMEOUT in milliseconds */
  private static final int    TIMEOUT      = 5000;
  /**
   * Static maps keyed by file URL; a second download of the same URL replaces its entry.
   */
  private static Map<String, String> filesToDownload = new HashMap<String, String>();
  private static Map<String, String> filesDownloaded = new HashMap<String, String>();


  /**
   * Method to get singleton instance
   *
   * @return Singleton instance
   */
  public static synchronized DownloadManager getInstance() {
    if (instance == null) {
      Log.i(TAG, "MessageManager create getInstance");
      instance = new DownloadManager();
      instance.init();
    }
    return instance;
  }

  /**
   * Runs only on first getInstance, and only the pending map is cleared, not filesDownloaded.
   */
  private static synchronized void init() {
    filesToDownload.clear();
  }

  /**
   * Method to start download a file
   *
   * @return path of the file downloaded
   */
  public static synchronized String downloadFile(String fileUrl, String deviceModel, String type, String version) {
    String downloadFilePath;
    downloadFilePath = "";
    String savePath = buildSavePath(deviceModel, type, version);

    filesToDownload.put(fileUrl, savePath);
    filesDownloaded.remove(fileUrl);

    String fileName = getFileName(fileUrl);

    try {
      Log.i(TAG, "downloadFile fileName:" + fileName);

      DownloadTask asyncTask = new DownloadTask(fileName, savePath, fileUrl);

      downloadFilePath = asyncTask.launch();

    } catch (RuntimeException e) {
      Log.e(TAG, "downloadFile RuntimeException e:" + e.getMessage());
    }

    Log.i(TAG, "downloadFile filePath:" + downloadFilePath);
    return downloadFilePath;
  }

  /**
   * The version is part of the path, so each version of a model and type lands in its own
   * folder.
   */
  private static synchronized String buildSavePath(String deviceModel, String type, String version) {
    return "/" + deviceModel + "/" + type + "/" + version + "/";
  }

  private static synchronized String getFileName(String fileUrl) {
    String[] paths = fileUrl.split("/");

    Log.i(TAG, "paths=" + paths);
    Log.i(TAG, "paths.length=" + paths.length);
    String    fileName = paths[paths.length - 1];
    Log.i(TAG, "fileName=" + fileName);
    return fileName;
  }
}

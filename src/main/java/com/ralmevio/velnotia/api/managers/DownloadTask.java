/*
 * Downloads one URL into a subfolder of the public Downloads directory and turns Android's
 * asynchronous AsyncTask into a blocking call. launch starts an inner DownloadingTask with this
 * object as its delegate, then polls every 25 ms for the JSON result that onPostExecute hands back
 * through processFinish. The result holds the URL, the file path and SUCCESS or FAIL; launch
 * returns the path on success and throws on failure or after roughly five seconds without a
 * result.
 */
package com.ralmevio.velnotia.api.managers;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTask implements AsyncResponse {

  private String downloadUrl = "";
  private String downloadFilePath = "";
  private String downloadFileName = "";
  private JSONObject downloadedFile = null;

  private static final String DOWNLOAD_URL = "url";
  private static final String DOWNLOAD_FILE = "file";
  private static final String DOWNLOAD_RESULT = "result";
  private static final String SUCCESS = "SUCCESS";
  private static final String FAIL    = "FAIL";
  private static final String TAG          = "Download Task";
  private static final int    TIMEOUT      = 5000;

  public DownloadTask(String downloadFileName, String downloadFilePath, String downloadUrl) {
    this.downloadUrl = downloadUrl;
    this.downloadFileName = downloadFileName;
    this.downloadFilePath = downloadFilePath;
  }

  public String launch() throws RuntimeException {
    // Clears any earlier result so the poll loop waits for this run's answer instead of returning
    // a stale one.
    this.downloadedFile = null;

    DownloadingTask asyncTask = new DownloadingTask();
    asyncTask.delegate = this;
    asyncTask.execute();

    boolean timeoutOccured = false;
    Date startDate = new Date();
    String downloadedFilePath = null;
    // Example: a result arriving after 3 s is returned on the next 25 ms tick; if none arrives,
    // the loop ends at the first check after more than 5000 ms and the timeout exception is
    // thrown.
    while (!timeoutOccured) {
      try {
        Thread.sleep(25);
      } catch (Exception e) { }

      // Success and failure results both carry "file", so the result is checked before the path
      // is returned.
      if (this.downloadedFile != null) {
        if (!SUCCESS.equals(downloadedFile.optString(DOWNLOAD_RESULT))) {
          throw new RuntimeException("Unable to download file");
        }
        try {
          downloadedFilePath = downloadedFile.getString(DOWNLOAD_FILE);
          return downloadedFilePath;
        } catch (JSONException e) {
          Log.e(TAG, "JSONException e:" + e.getMessage());
        }
      }

      Date dateNow = new Date();
      if ((dateNow.getTime() - startDate.getTime()) > TIMEOUT) {
        timeoutOccured = true;
      }
    }
    throw new RuntimeException("Download file Timeout");
  }

  @Override
  public void processFinish(JSONObject output){
    // Called from onPostExecute; setting this field is what ends the wait in launch.
    this.downloadedFile = output;
  }

  private class DownloadingTask extends AsyncTask<Object, Object, Object> {
    public AsyncResponse delegate=null;
    File apkStorage = null;
    File outputFile = null;

    private JSONObject createSuccess(String downloadUrl, String filePath) throws JSONException {
      // The JSON text is assembled by concatenation; createFail builds the same shape with FAIL as
      // the result value.
      String jsonDownloadedFile = "{\"" + DOWNLOAD_URL + "\":\"" + downloadUrl + "\"," +
              "\"" + DOWNLOAD_FILE + "\":\"" + filePath + "\"," +
              "\"" + DOWNLOAD_RESULT + "\":\"" + SUCCESS + "\"}";

      JSONObject downloadedFile = new JSONObject(jsonDownloadedFile);
      return downloadedFile;
    }

    private JSONObject createFail(String downloadUrl, String filePath) throws JSONException {
      String jsonDownloadedFile = "{\"" + DOWNLOAD_URL + "\":\"" + downloadUrl + "\"," +
              "\"" + DOWNLOAD_FILE + "\":\"" + filePath + "\"," +
              "\"" + DOWNLOAD_RESULT + "\":\"" + FAIL + "\"}";

      JSONObject downloadedFile = new JSONObject(jsonDownloadedFile);
      return downloadedFile;
    }

    private void processResponse(Object downloadResponse) throws JSONException, RuntimeException {
        JSONObject downloadResult = null;

        // doInBackground returns null when even the JSON could not be built; that case is rejected
        // here, so processFinish is never called and launch times out.
        if ((downloadResponse == null) || !(downloadResponse instanceof JSONObject)) {
          throw new RuntimeException("Unable to download file");
        }

        downloadResult = (JSONObject) downloadResponse;
        Log.i(TAG, "onPostExecute processDownloadedFiles downloadResult:" + downloadResult);
        delegate.processFinish(downloadResult);
    }

    /**
     * Canonical paths resolve '..' segments and symbolic links first; appending the separator
     * keeps a sibling such as Downloads2 from matching Downloads, and the base directory itself
     * does not count as inside.
     */
    private boolean isInside(File base, File file) throws IOException {
      String basePath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      return filePath.startsWith(basePath + File.separator);
    }

    protected void onPreExecute() {
            super.onPreExecute();
      }

    protected void onPostExecute(Object downloadResponse) {
        try {
            processResponse(downloadResponse);
        } catch (Exception e) {
            Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
        }
        super.onPostExecute(downloadResponse);
    }

    protected Object doInBackground(Object... params) {
        JSONObject result = null;
        FileOutputStream fos;
        InputStream is;
        boolean downloading = false;

        try {
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File root = new File(base, downloadFilePath);

              outputFile = new File(root, downloadFileName);

              // The folder and file name come from the caller and could contain '..'; this keeps
              // the file under Downloads, and the IOException is reported as a FAIL result.
              if (!isInside(base, outputFile)) {
                throw new IOException("Download path is outside of " + base.getAbsolutePath());
              }

              if (!root.exists()) {
                root.mkdirs(); //root.mkdir() will create only 1st level directory
              }

              // an already existing file is kept as it is
              if (!outputFile.exists()) {
                // downloading is set only after the empty file exists, so the catch deletes a
                // partial file made by this run but never one that was already there.
                outputFile.createNewFile();
                downloading = true;

                URL url = new URL(downloadUrl);
                HttpURLConnection c = (HttpURLConnection)url.openConnection();

                try {
                  c.setRequestMethod("GET");
                  c.connect();

                  if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG,"Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                  }
                  fos = new FileOutputStream(outputFile);
                  is = c.getInputStream();

                  // Copies in 1 KB chunks until read returns -1; the finally closes both streams
                  // even if a write fails.
                  byte[] buffer = new byte[1024];
                  int len1 = 0;
                  try {
                    while ((len1 = is.read(buffer)) != -1) {
                      fos.write(buffer, 0, len1);
                    }
                  } finally {
                    fos.close();
                    is.close();
                  }
                } finally {
                  c.disconnect();
                }
              }
              // Also reached when the file already existed, so an earlier download is reported as
              // SUCCESS without any network access.
              result = createSuccess(downloadUrl,outputFile.getAbsolutePath());

        } catch (JSONException e) {
          Log.e(TAG, "Download JSONException " + e.getMessage());
          // A null result is rejected later by processResponse.
          result = null;
          outputFile = null;
        } catch (Exception e) {
          if (downloading) {
            outputFile.delete();
          }
          try {
            // Reports FAIL with the intended path; launch turns this into an "Unable to download
            // file" exception.
            result = createFail(downloadUrl, outputFile.getAbsolutePath());
            Log.e(TAG, "Download Error Exception " + e.getMessage());
            outputFile = null;
          } catch (JSONException e1) {
            Log.e(TAG, "Download JSONException" + e1.getMessage());
            result = null;
            outputFile = null;
          }
        }
        Log.i(TAG, "Result=" + result);

        return result;
    }
  }
}

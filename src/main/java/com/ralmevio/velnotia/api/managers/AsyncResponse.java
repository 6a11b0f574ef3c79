/*
 * Callback through which a finished background job hands back its JSON result; DownloadTask
 * implements it to receive the download outcome.
 */
package com.ralmevio.velnotia.api.managers;

import org.json.JSONObject;

public interface AsyncResponse {
  void processFinish(JSONObject output);
}

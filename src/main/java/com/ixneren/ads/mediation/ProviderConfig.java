package com.ixneren.ads.mediation;

import android.content.Context;

import com.ixneren.common.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * The mediation instructions of one placement: a JSON text kept in a file of the app, updated from
 * the remote config key {@link #getRemoteConfigKey()} when that holds one.
 */
class ProviderConfig {
  private final File file;
  private final String remoteConfigKey;

  ProviderConfig(Context context, String placementId) {
    String name = placementId.replaceAll("[^A-Za-z0-9_]", "_");
    file = new File(new File(context.getFilesDir(), "mediation"), name + ".json");
    remoteConfigKey = "ads_mediation_" + name;
  }

  String getRemoteConfigKey() {
    return remoteConfigKey;
  }

  void saveMediationInstructions(String json) throws IOException {
    FileUtil.ensureDirectoryExists(file.getParent(), true);
    FileUtil.writeString(file.getPath(), json);
  }

  /**
   * @return the saved instructions, or null when there are none
   */
  String loadMediationInstructions() throws IOException {
    return file.exists() ? FileUtil.readFileAsString(file.getPath()) : null;
  }
}

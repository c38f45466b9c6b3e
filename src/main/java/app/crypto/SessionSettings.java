/*
 * Declares the reader session settings: reader name, auth token, URLs, timeouts, per-key
 * intervals, checksum and debug flags. EndpointResolver takes the reader name from it and passes
 * the whole object into each EndpointInfo it builds.
 */
package app.crypto;

public interface SessionSettings {
  String getAuthToken();

  String getReaderName();

  boolean isDebugMode();

  boolean isLogEnabled();

  String getSessionKey();

  String getProtocolName();

  String getHostUrl();

  String getCertificate();

  void setTimeoutMillis(long timeoutMillis);

  long getTimeoutMillis();

  String getBaseUrl();

  void clearCache();

  boolean isConnected();

  boolean isSecureMode();

  boolean isRetryEnabled();

  void setAlias(String alias);

  void storeDirectDownloadUrl(String url);

  /**
   * Both JSON getters declare IllegalAccessException and NoSuchMethodException, so callers must
   * handle these checked reflective exceptions.
   */
  String getConfigJson() throws IllegalAccessException, NoSuchMethodException;

  /**
   * Intervals are looked up by a setting key, which setIntervalFor writes and clearSetting can
   * remove.
   */
  long getIntervalFor(String settingKey);

  void setIntervalFor(String settingKey, long intervalMillis);

  String getSettingsJson() throws IllegalAccessException, NoSuchMethodException;

  void clearSetting(String settingKey);

  String getReaderId();

  String getLastError();

  boolean isReaderReady();

  void setDebugMode(boolean enabled);

  long getLastUpdateTime();

  String getOsVersion();

  long getChecksum();

  void setChecksum(long checksum);
}

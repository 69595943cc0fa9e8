/* Stand-in for the OTA update plugin's status values (plugin code, not served here). */
package unnamed;

public enum OtaUpdateStatus {
  INSTALLATION_DONE,
  INSTALLATION_ERROR
}

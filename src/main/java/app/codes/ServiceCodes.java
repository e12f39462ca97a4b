/*
 * Returns fixed integer codes chosen by one shared test: StartupFlags.initialized is true and
 * ServiceAddress.isOutService() returns false. Four getters return their first value when the test
 * holds and their second value otherwise; getQuaternaryCode returns 100710284 in both cases.
 */
package app.codes;

import com.cylerix.core.api.ServiceAddress;

import app.editor.log.StartupFlags;

/**
 * Codes that depend on the startup flag and the service address.
 *
 */
public class ServiceCodes {
  public static int getPrimaryCode() {
    if (StartupFlags.initialized && !ServiceAddress.isOutService()) {
      return 100710146;
    }
    return 100710158;
  }
  public static int getSecondaryCode() {
    if (StartupFlags.initialized && !ServiceAddress.isOutService()) {
      return 100710151;
    }
    return 100710159;
  }
  /**
   * Returns the same code as getSecondaryCode when the test holds; only the fallback value
   * differs.
   */
  public static int getTertiaryCode() {
    if (StartupFlags.initialized && !ServiceAddress.isOutService()) {
      return 100710151;
    }
    return 100710283;
  }
  public static int getQuaternaryCode() {
    if (StartupFlags.initialized) {
      ServiceAddress.isOutService();
    }
    return 100710284;
  }
  public static int getAlternateCode() {
    if (StartupFlags.initialized && !ServiceAddress.isOutService()) {
      return 100710147;
    }
    return 100710160;
  }
}

/*
 * Holds one process-wide third-party string in a static field that stays null until setThirdParty
 * stores it, logs it at debug level and returns it; getThirdParty reads it back.
 */
package com.jaldelor.api;

import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;

public abstract class ApiHelper {

  private final static Logger logger = LoggerFactory.getLogger("APIHelper");

  private static String thirdParty = null;

  public static String setThirdParty(String thirdParty) {
    ApiHelper.thirdParty = thirdParty;
    logger.debug("third party: %s", ApiHelper.thirdParty);
    return thirdParty;
  }

  public static String getThirdParty() {
    return thirdParty;
  }

}

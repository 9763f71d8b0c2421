// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.ca.nolio.rdk.template.helper;

import com.ca.nolio.rdk.dto.Operations;

public class ErrorHelper {
  /** True when the condition holds; NOT_EQUALS, the one operation there is: the value's text differs (a missing value differs). */
  public static boolean testErrorCondition(Object value, Operations operation, String expected) {
    return value == null || !value.toString().equals(expected);
  }
}

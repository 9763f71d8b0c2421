// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.nolio.platform.shared.api;

import java.io.Serializable;

public class Password implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String clearText;

  public Password(String clearText) {
    this.clearText = clearText;
  }

  /** the clear text, as the actions pass it into the command */
  @Override
  public String toString() { return clearText; }
}

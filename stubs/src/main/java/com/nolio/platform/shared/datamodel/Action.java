// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.nolio.platform.shared.datamodel;

import com.nolio.platform.shared.api.ActionResult;
import java.io.Serializable;

public abstract class Action implements Serializable {
  public abstract ActionResult execute();
}

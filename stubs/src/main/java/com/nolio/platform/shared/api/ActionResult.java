// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.nolio.platform.shared.api;

public class ActionResult {
  private final boolean succeeded;
  private final String description;

  public ActionResult(boolean succeeded, String description) {
    this.succeeded = succeeded;
    this.description = description;
  }

  public boolean isSucceeded() { return succeeded; }
  public String getDescription() { return description; }
}

// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.ca.nolio.rdk.dto;

public class CliCommand {
  private OS osType;
  private String command;
  private String execDir;
  private boolean waitForProcessToFinish;
  private boolean overwriteOutput;
  private Integer timeout;

  public OS getOsType() { return osType; }
  public void setOsType(OS osType) { this.osType = osType; }
  public String getCommand() { return command; }
  public void setCommand(String command) { this.command = command; }
  public String getExecDir() { return execDir; }
  public void setExecDir(String execDir) { this.execDir = execDir; }
  public boolean isWaitForProcessToFinish() { return waitForProcessToFinish; }
  public void setWaitForProcessToFinish(boolean waitForProcessToFinish) { this.waitForProcessToFinish = waitForProcessToFinish; }
  public void setOverwriteOutput(boolean overwriteOutput) { this.overwriteOutput = overwriteOutput; }
  public Integer getTimeout() { return timeout; }
  public void setTimeout(Integer timeout) { this.timeout = timeout; }
}

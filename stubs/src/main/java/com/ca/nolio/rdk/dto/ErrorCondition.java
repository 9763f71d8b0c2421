// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.ca.nolio.rdk.dto;

public class ErrorCondition {
  private String message;
  private String parameter;
  private String value;
  private Operations operation;

  public void setMessage(String message) { this.message = message; }
  public void setParameter(String parameter) { this.parameter = parameter; }
  public void setValue(String value) { this.value = value; }
  public void setOperation(Operations operation) { this.operation = operation; }
}

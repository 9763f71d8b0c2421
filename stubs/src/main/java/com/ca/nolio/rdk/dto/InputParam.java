// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.ca.nolio.rdk.dto;

public class InputParam {
  private String name;
  private String description;
  private String defaultValue;
  private String prefix;
  private String variableName;
  private VarType type;
  private String value;

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public void setDescription(String description) { this.description = description; }
  public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
  public String getPrefix() { return prefix; }
  public void setPrefix(String prefix) { this.prefix = prefix; }
  public void setVariableName(String variableName) { this.variableName = variableName; }
  public void setType(VarType type) { this.type = type; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
}

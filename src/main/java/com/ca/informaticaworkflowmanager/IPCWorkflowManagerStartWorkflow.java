/*
 * Starts an Informatica PowerCenter workflow by running a pmcmd startworkflow command line, then
 * turns the command's output into the action's output parameters. execute asks getCLIAction for a
 * command description, which combines the per-OS command templates from getCliCommands with the
 * input list from getInput. CommandLineExecutorHelper runs that description.
 * populateOutputParameters then copies standard output, standard error and exit code into the
 * output fields and pulls the run id out of standard output. getActionResult reports failure,
 * carrying the captured error text, when the exit code compares not equal to "0".
 */
package com.ca.informaticaworkflowmanager;

import com.ca.nolio.rdk.dto.CLIAction;
import com.ca.nolio.rdk.dto.CliCommand;
import com.ca.nolio.rdk.dto.ErrorCondition;
import com.ca.nolio.rdk.dto.ExecutionResult;
import com.ca.nolio.rdk.dto.FilterType;
import com.ca.nolio.rdk.dto.InputParam;
import com.ca.nolio.rdk.dto.OS;
import com.ca.nolio.rdk.dto.Operations;
import com.ca.nolio.rdk.dto.OutputParam;
import com.ca.nolio.rdk.dto.Shell;
import com.ca.nolio.rdk.dto.VarType;
import com.ca.nolio.rdk.template.helper.CommandLineExecutorHelper;
import com.ca.nolio.rdk.template.helper.ErrorHelper;
import com.ca.nolio.rdk.template.helper.ReplacementsHelper;
import com.nolio.platform.shared.api.ActionDescriptor;
import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.ParameterDescriptor;
import com.nolio.platform.shared.api.Password;
import com.nolio.platform.shared.datamodel.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The annotation's name, description and category are what the platform shows for this action;
 * getCLIAction sets the same name and description on the command description it builds.
 */
@ActionDescriptor(name="IPC - Workflow Manager - Start Workflow", description="Start an Informatica workflow", category="PowerCenter.Workflow Manager")
public class IPCWorkflowManagerStartWorkflow extends Action
{
  private static final long serialVersionUID = 1L;
  private static final Logger log = Logger.getLogger(IPCWorkflowManagerStartWorkflow.class);
  private static final String SCAPE_CHAR = "\\";
  /**
   * Replaced with a fresh list on every getInput call, so it always holds the parameter values as
   * of the latest call.
   */
  private List<InputParam> inputParameters = null;
  /**
   * Built lazily by getOutput and then kept, so its filter values are the field values at the
   * first getOutput call on this instance.
   */
  private List<OutputParam> outputParameters = null;

  /**
   * Supplies the execution directory through the ${pmcmd path} placeholder in getCliCommands, so
   * the command runs from the pmcmd install folder.
   */
  @ParameterDescriptor(name="pmcmd path", description="location of pmcmd command", out=false, in=true, nullable=true, order=10, defaultValueAsString="C:\\\\Informatica\\\\9.5.1\\\\clients\\\\PowerCenterClient\\\\CommandLineUtilities\\\\PC\\\\server\\\\bin")
  private String pmcmdpath1 = "C:\\\\Informatica\\\\9.5.1\\\\clients\\\\PowerCenterClient\\\\CommandLineUtilities\\\\PC\\\\server\\\\bin";

  @ParameterDescriptor(name="Service", description="Service Description", out=false, in=true, nullable=false, order=20, defaultValueAsString="")
  private String service2;

  @ParameterDescriptor(name="Domain", description="Domain Description", out=false, in=true, nullable=false, order=30, defaultValueAsString="")
  private String domain3;

  @ParameterDescriptor(name="User", description="User Description", out=false, in=true, nullable=false, order=40, defaultValueAsString="")
  private String user4;

  @ParameterDescriptor(name="Password", description="Password Description", out=false, in=true, nullable=false, order=50, defaultValueAsString="")
  private Password password5;

  @ParameterDescriptor(name="Folder", description="Folder Description", out=false, in=true, nullable=false, order=60, defaultValueAsString="")
  private String folder6;

  @ParameterDescriptor(name="Workflow", description="Workflow Description", out=false, in=true, nullable=false, order=70, defaultValueAsString="")
  private String workflow7;

  /**
   * Optional; getInput gives it the prefix -paramfile, the pmcmd flag for a parameter file, for
   * the ${Parameter File} placeholder that ends the command.
   */
  @ParameterDescriptor(name="Parameter File", description="Parameter File Description", out=false, in=true, nullable=true, order=80, defaultValueAsString="")
  private String parameterfile8;

  @ParameterDescriptor(name="Execution Output", description="This output parameter holds the standard output of the command execution.", out=true, in=false)
  private String executionoutput1;

  @ParameterDescriptor(name="Error Output", description="This output parameter holds the standard error output of the command execution.", out=true, in=false)
  private String erroroutput2;

  @ParameterDescriptor(name="Exit Code", description="This output parameter holds the returned exit code of the command execution.", out=true, in=false)
  private Integer exitcode3;

  @ParameterDescriptor(name="run instance name", description="This output parameter holds the returned exit code of the command execution.", out=true, in=false)
  private String runinstancename4;

  /**
   * Filled only from standard output, by the lookbehind pattern in populateOutputParameters.
   */
  @ParameterDescriptor(name="run id", description="This output parameter holds the returned exit code of the command execution.", out=true, in=false)
  private String runid5;

  /**
   * The lower-case getter and setter pairs below expose each annotated parameter field to the
   * platform without further logic.
   */
  public String getpmcmdpath1()
  {
    return this.pmcmdpath1;
  }

  public void setpmcmdpath1(String pmcmdpath1) {
    this.pmcmdpath1 = pmcmdpath1;
  }

  public String getservice2()
  {
    return this.service2;
  }

  public void setservice2(String service2)
  {
    this.service2 = service2;
  }

  public String getdomain3()
  {
    return this.domain3;
  }

  public void setdomain3(String domain3)
  {
    this.domain3 = domain3;
  }

  public String getuser4()
  {
    return this.user4;
  }

  public void setuser4(String user4)
  {
    this.user4 = user4;
  }

  public Password getpassword5()
  {
    return this.password5;
  }

  public void setpassword5(Password password5)
  {
    this.password5 = password5;
  }

  public String getfolder6()
  {
    return this.folder6;
  }

  public void setfolder6(String folder6)
  {
    this.folder6 = folder6;
  }

  public String getworkflow7()
  {
    return this.workflow7;
  }

  public void setworkflow7(String workflow7)
  {
    this.workflow7 = workflow7;
  }

  public String getparameterfile8()
  {
    return this.parameterfile8;
  }

  public void setparameterfile8(String parameterfile8)
  {
    this.parameterfile8 = parameterfile8;
  }

  public String getexecutionoutput1()
  {
    return this.executionoutput1;
  }

  public void setexecutionoutput1(String executionoutput1)
  {
    this.executionoutput1 = executionoutput1;
  }

  public String geterroroutput2()
  {
    return this.erroroutput2;
  }

  public void seterroroutput2(String erroroutput2)
  {
    this.erroroutput2 = erroroutput2;
  }

  public Integer getexitcode3()
  {
    return this.exitcode3;
  }

  public void setexitcode3(Integer exitcode3)
  {
    this.exitcode3 = exitcode3;
  }

  public String getruninstancename4()
  {
    return this.runinstancename4;
  }

  public void setruninstancename4(String runinstancename4)
  {
    this.runinstancename4 = runinstancename4;
  }

  public String getrunid5()
  {
    return this.runid5;
  }

  public void setrunid5(String runid5)
  {
    this.runid5 = runid5;
  }

  @Override
  public ActionResult execute() {
    ExecutionResult result = null;
    CLIAction cliAction = null;
    try
    {
      cliAction = getCLIAction();
      CliCommand executionCommand = CommandLineExecutorHelper.getExecutionCommand(cliAction);

      log.debug("Command to execute  : " + executionCommand.getCommand());
      log.debug("Execution directory : " + executionCommand.getExecDir());

      result = CommandLineExecutorHelper.executeCommand(executionCommand);
      // The returned result is used without a null check here; populateOutputParameters is the
      // step that tolerates a null result.
      log.debug("Execution result: " + result.getStandardOutput());
    } catch (Exception e) {
      log.error("Action execution failed.", e);
      return new ActionResult(false, e.toString());
    }

    log.info("Populating Output Params");
    // Must run before getActionResult, because that method reads exitcode3 and the Error Output
    // value that this call sets.
    populateOutputParameters(result);

    return getActionResult(cliAction);
  }

  private void populateOutputParameters(ExecutionResult execResult)
  {
    if (execResult == null) {
      return;
    }
    if (execResult.isEmpty()) {
      log.debug("Execution result is empty: skip populate parameters phasis!");
      return;
    }
    Matcher matcher = null;
    log.info("Standard Input " + execResult.getStandardOutput());
    log.info("Standard Error " + execResult.getStandardError());

    if (StringUtils.isNotEmpty(execResult.getStandardOutput())) {
      String filtered = execResult.getStandardOutput();
      try {
        // [\s\S]* matches any characters including line breaks, and can match nothing, so find()
        // succeeds at index 0 and group() is the whole of standard output; for "a\nb" the field
        // becomes "a\nb".
        Pattern pattern = Pattern.compile("[\\s\\S]*");
        matcher = pattern.matcher(filtered);
        String filteredValue = null;
        if (matcher.find())
          filteredValue = matcher.group();
        else
        {
          log.info("Cound not find a match for " + filtered + " with " + "[\\s\\S]*");
        }

        this.executionoutput1 = String.valueOf(filteredValue);
        log.info("Got output " + this.executionoutput1);
      } catch (PatternSyntaxException pse) {
        log.error("Caught exception during populating output parameter: Execution Output. Bad pattern", pse);
      } catch (Exception e) {
        log.error("Caught exception during populating output parameter: Execution Output", e);
      }
    }
    if (StringUtils.isNotEmpty(execResult.getStandardError())) {
      String filtered = execResult.getStandardError();
      try {
        // Same catch-all pattern as for standard output, so erroroutput2 receives the full
        // standard error text, which getActionResult later reports.
        Pattern pattern = Pattern.compile("[\\s\\S]*");
        matcher = pattern.matcher(filtered);
        String filteredValue = null;
        if (matcher.find())
          filteredValue = matcher.group();
        else
        {
          log.info("Cound not find a match for " + filtered + " with " + "[\\s\\S]*");
        }

        this.erroroutput2 = String.valueOf(filteredValue);
        log.info("Got output " + this.erroroutput2);
      } catch (PatternSyntaxException pse) {
        log.error("Caught exception during populating output parameter: Error Output. Bad pattern", pse);
      } catch (Exception e) {
        log.error("Caught exception during populating output parameter: Error Output", e);
      }
    }
    // A null exit code keeps the earlier value of exitcode3 instead of clearing it.
    if (execResult.getExitCode() != null) {
      this.exitcode3 = execResult.getExitCode();
    }

    log.info("Standard Input " + execResult.getStandardOutput());
    log.info("Standard Error " + execResult.getStandardError());

    if (StringUtils.isNotEmpty(execResult.getStandardOutput())) {
      String filtered = execResult.getStandardOutput();
      try {
        // The lookbehind needs the literal text "run id [" directly before the digits and leaves
        // it out of the match. For output containing "with run id [4521]" the match is "4521". If
        // the marker is missing, runid5 is set to null. If the marker is followed by a non-digit,
        // [0-9]* matches zero characters and runid5 becomes "".
        Pattern pattern = Pattern.compile("(?<=run id \\[)[0-9]*");
        matcher = pattern.matcher(filtered);
        String filteredValue = null;
        if (matcher.find())
          filteredValue = matcher.group();
        else
        {
          log.info("Cound not find a match for " + filtered + " with " + "(?<=run id \\[)[0-9]*");
        }

        this.runid5 = filteredValue;
        log.info("Got output " + this.runid5);
      } catch (PatternSyntaxException pse) {
        log.error("Caught exception during populating output parameter: run id. Bad pattern", pse);
      }
      catch (Exception e) {
        log.error("Caught exception during populating output parameter: run id", e);
      }
    }
  }

  private ActionResult getActionResult(CLIAction cliAction)
  {
    // execute reaches this method only after getCLIAction returned, so this branch covers direct
    // calls.
    if (cliAction == null) {
      return new ActionResult(false, "Action is null");
    }
    ActionResult actionResult = new ActionResult(true, cliAction.getSuccessMessage());

    StringBuilder sb = new StringBuilder();

    if (ErrorHelper.testErrorCondition(this.exitcode3, Operations.NOT_EQUALS, "0")) {
      // The template ${Error Output} is passed through input replacement and then output
      // replacement; getOutput supplies the Error Output entry whose filter value is erroroutput2.
      // For exit code 1 and standard error "login failed" the description becomes "login
      // failed<br/>".
      sb.append(ReplacementsHelper.replaceOutputParameters(ReplacementsHelper.replaceInputParameters("${Error Output}", getInput()), getOutput())).append("<br/>");
    }

    String description = sb.toString();
    // The "<br/>" suffix keeps the description non-empty whenever the exit-code test held, even if
    // the error text itself was empty, so the result still turns into a failure.
    if (StringUtils.isNotEmpty(description)) {
      actionResult = new ActionResult(false, description);
    }

    return actionResult;
  }

  private List<InputParam> getInput()
  {
    this.inputParameters = new ArrayList<>();
    InputParam inputParam = null;

    inputParam = new InputParam();
    inputParam.setName("pmcmd path");
    inputParam.setDescription("location of pmcmd command");
    // This default uses single backslashes in the runtime string, while the field initialiser's
    // literal yields two backslashes at each separator; only the field value is passed on as the
    // parameter value.
    inputParam.setDefaultValue("C:\\Informatica\\9.5.1\\clients\\PowerCenterClient\\CommandLineUtilities\\PC\\server\\bin");
    inputParam.setPrefix("");
    inputParam.setVariableName("pmcmdpath");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.pmcmdpath1);
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("Service");
    inputParam.setDescription("Service Description");
    inputParam.setDefaultValue("");
    inputParam.setPrefix("");
    inputParam.setVariableName("service");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.service2);
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("Domain");
    inputParam.setDescription("Domain Description");
    inputParam.setDefaultValue("");
    inputParam.setPrefix("");
    inputParam.setVariableName("domain");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.domain3);
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("User");
    inputParam.setDescription("User Description");
    inputParam.setDefaultValue("");
    inputParam.setPrefix("");
    inputParam.setVariableName("user");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.user4);
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("Password");
    inputParam.setDescription("Password Description");
    inputParam.setDefaultValue("");
    inputParam.setPrefix("");
    inputParam.setVariableName("password");
    inputParam.setType(VarType.Password);
    // A null password leaves the value unset instead of storing null; otherwise its toString()
    // text is substituted for ${Password}.
    if (this.password5 != null) {
      inputParam.setValue(this.password5.toString());
    }
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("Folder");
    inputParam.setDescription("Folder Description");
    inputParam.setDefaultValue("");
    inputParam.setPrefix("");
    inputParam.setVariableName("folder");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.folder6);
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("Workflow");
    inputParam.setDescription("Workflow Description");
    inputParam.setDefaultValue("");
    inputParam.setPrefix("");
    inputParam.setVariableName("workflow");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.workflow7);
    this.inputParameters.add(inputParam);

    inputParam = new InputParam();
    inputParam.setName("Parameter File");
    inputParam.setDescription("Parameter File Description");
    inputParam.setDefaultValue("");
    // The only input with a non-empty prefix, so the -paramfile flag is tied to the parameter file
    // value.
    inputParam.setPrefix("-paramfile");
    inputParam.setVariableName("parameterfile");
    inputParam.setType(VarType.String);
    inputParam.setValue(this.parameterfile8);
    this.inputParameters.add(inputParam);

    return this.inputParameters;
  }

  private List<OutputParam> getOutput()
  {
    if (this.outputParameters == null) {
      this.outputParameters = new ArrayList<>();
      OutputParam temp = null;

      temp = new OutputParam();
      temp.setName("Execution Output");
      temp.setVariableName("executionoutput");
      temp.setType(VarType.String);
      temp.setFilterType(FilterType.REGEX);
      temp.setFilterValue(this.executionoutput1);
      this.outputParameters.add(temp);

      temp = new OutputParam();
      temp.setName("Error Output");
      temp.setVariableName("erroroutput");
      temp.setType(VarType.String);
      temp.setFilterType(FilterType.REGEX);
      temp.setFilterValue(this.erroroutput2);
      this.outputParameters.add(temp);

      temp = new OutputParam();
      temp.setName("Exit Code");
      temp.setVariableName("exitcode");
      temp.setType(VarType.Integer);
      temp.setFilterType(FilterType.REGEX);
      // The exit code is stored as text and only when present, so a missing code leaves the filter
      // value unset.
      if (this.exitcode3 != null) {
        temp.setFilterValue(this.exitcode3.toString());
      }
      this.outputParameters.add(temp);

      temp = new OutputParam();
      temp.setName("run instance name");
      temp.setVariableName("runinstancename");
      temp.setType(VarType.String);
      temp.setFilterType(FilterType.REGEX);
      temp.setFilterValue(this.runinstancename4);
      this.outputParameters.add(temp);

      temp = new OutputParam();
      temp.setName("run id");
      temp.setVariableName("runid");
      temp.setType(VarType.String);
      temp.setFilterType(FilterType.REGEX);
      temp.setFilterValue(this.runid5);
      this.outputParameters.add(temp);
    }

    return this.outputParameters;
  }

  private List<ErrorCondition> getErrorConditions()
  {
    ErrorCondition temp = null;

    List<ErrorCondition> errorConditions = new ArrayList<>();

    temp = new ErrorCondition();
    temp.setMessage("${Error Output}");
    temp.setParameter("Exit Code");
    temp.setValue("0");
    temp.setOperation(Operations.NOT_EQUALS);

    return errorConditions;
  }

  private List<CliCommand> getCliCommands()
  {
    List<CliCommand> cliCommands = new ArrayList<>();
    CliCommand temp = null;

    temp = new CliCommand();
    temp.setOsType(OS.WINDOWS);
    // The workflow name is a positional argument after -f folder, and ${Parameter File} comes last
    // so that its -paramfile prefix follows it at the end of the command.
    temp.setCommand("pmcmd startworkflow -service ${Service} -d ${Domain} -u ${User} -p ${Password} -f ${Folder} ${Workflow} ${Parameter File}");
    temp.setExecDir("${pmcmd path}");
    // The entry is configured not to wait for the process to finish and not to overwrite output,
    // with a timeout value of 30.
    temp.setWaitForProcessToFinish(false);
    temp.setOverwriteOutput(false);
    temp.setTimeout(30);
    cliCommands.add(temp);

    temp = new CliCommand();
    temp.setOsType(OS.LINUX);
    temp.setCommand("");
    temp.setExecDir("/tmp/");
    temp.setWaitForProcessToFinish(false);
    temp.setOverwriteOutput(false);
    temp.setTimeout(30);
    cliCommands.add(temp);

    return cliCommands;
  }

  private CLIAction getCLIAction() {
    // Assembles the full command description in one pass; getInput runs here, so the input values
    // are taken as they are when execute starts. The default OS shell type is used, which lets the
    // helper select the command entry for the host's OS.
    CLIAction cliAction = new CLIAction();
    cliAction.setShellType(Shell.DEFAULT_OS);
    cliAction.setCliCommands(getCliCommands());
    cliAction.setInputParamList(getInput());
    cliAction.setName("IPC - Workflow Manager - Start Workflow");
    cliAction.setDescription("Start an Informatica workflow");
    // This category string differs from the annotation's category and is only what the command
    // description carries.
    cliAction.setCategory("Workflow Manager");
    cliAction.setSuccessMessage("Execution succeeded");
    return cliAction;
  }
}

/*
 * Runs a pmcmd starttask command line as a platform action and turns what it prints into output
 * parameters and a pass or fail outcome. execute builds a CLIAction from per-OS command templates
 * and the current input parameter list, then hands it to CommandLineExecutorHelper to build the
 * concrete command and run it. populateOutputParameters copies standard output, standard error,
 * the exit code and a run id scraped from the output into the output fields. getActionResult then
 * judges the run by that exit code and uses the captured error text as the failure message. The
 * annotated fields are the state shared by all of these steps.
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
 * Registers the class as an action with this name, description and category; getCLIAction repeats
 * the same name and description, so the two places must be changed together.
 */
@ActionDescriptor(name = "IPC - Workflow Manager - Start Task", description = "Start an Informatica workflow", category = "PowerCenter.Workflow Manager")
public class IPCWorkflowManagerStartTask extends Action {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(IPCWorkflowManagerStartTask.class);
	private static final String SCAPE_CHAR = "\\";

	/**
	 * Replaced by a new list on every call to getInput, so it only reflects the field values as
	 * they were at the latest call.
	 */
	private List<InputParam> inputParameters = null;
	/**
	 * Built lazily by getOutput on its first call and then reused, so its filter values are a
	 * snapshot of the output fields at that moment.
	 */
	private List<OutputParam> outputParameters = null;

	/**
	 * Becomes the working directory of the Windows command through the ${pmcmd path} placeholder
	 * used by getCliCommands.
	 */
	@ParameterDescriptor(name = "pmcmd path", description = "location of pmcmd command", out = false, in = true, nullable = true, order = 10, defaultValueAsString = "C:\\\\Informatica\\\\9.5.1\\\\clients\\\\PowerCenterClient\\\\CommandLineUtilities\\\\PC\\\\server\\\\bin")
	private String pmcmdpath1 = "C:\\\\Informatica\\\\9.5.1\\\\clients\\\\PowerCenterClient\\\\CommandLineUtilities\\\\PC\\\\server\\\\bin";

	@ParameterDescriptor(name = "Service", description = "Service Description", out = false, in = true, nullable = false, order = 20, defaultValueAsString = "")
	private String service2;

	@ParameterDescriptor(name = "Domain", description = "Domain Description", out = false, in = true, nullable = false, order = 30, defaultValueAsString = "")
	private String domain3;

	@ParameterDescriptor(name = "User", description = "User Description", out = false, in = true, nullable = false, order = 40, defaultValueAsString = "")
	private String user4;

	/**
	 * Kept as a Password object and handed on only through its toString value in getInput; a null
	 * password leaves that input without a value.
	 */
	@ParameterDescriptor(name = "Password", description = "Password Description", out = false, in = true, nullable = false, order = 50, defaultValueAsString = "")
	private Password password5;

	@ParameterDescriptor(name = "Folder", description = "Folder Description", out = false, in = true, nullable = false, order = 60, defaultValueAsString = "")
	private String folder6;

	@ParameterDescriptor(name = "Task Instance Path", description = "Workflow Description", out = false, in = true, nullable = false, order = 70, defaultValueAsString = "")
	private String taskinstancepath7 = "C:\\\\Informatica\\\\9.5.1\\\\clients\\\\PowerCenterClient\\\\CommandLineUtilities\\\\PC\\\\server\\\\bin";

	/**
	 * Optional; getInput gives it the -paramfile prefix, so the flag is attached to this value for
	 * the ${Parameter File} placeholder.
	 */
	@ParameterDescriptor(name = "Parameter File", description = "Parameter File Description", out = false, in = true, nullable = true, order = 80, defaultValueAsString = "")
	private String parameterfile8;

	/**
	 * Optional; getInput gives it the -rn prefix for the ${Workflow Run Instance} placeholder.
	 */
	@ParameterDescriptor(name = "Workflow Run Instance", description = "Workflow Run Instance Description", out = false, in = true, nullable = true, order = 90, defaultValueAsString = "")
	private String workflowruninstance9;

	/**
	 * Filled with the whole standard output by populateOutputParameters; it keeps its previous
	 * value when the output is empty.
	 */
	@ParameterDescriptor(name = "Execution Output", description = "This output parameter holds the standard output of the command execution.", out = true, in = false)
	private String executionoutput1;

	@ParameterDescriptor(name = "Error Output", description = "This output parameter holds the standard error output of the command execution.", out = true, in = false)
	private String erroroutput2;

	/**
	 * Drives the pass or fail decision in getActionResult, where any value other than 0 produces a
	 * failure.
	 */
	@ParameterDescriptor(name = "Exit Code", description = "This output parameter holds the returned exit code of the command execution.", out = true, in = false)
	private Integer exitcode3;

	@ParameterDescriptor(name = "run instance name", description = "This output parameter holds the returned exit code of the command execution.", out = true, in = false)
	private String runinstancename4;

	/**
	 * Set from the digits that follow "run id [" in standard output, or reset to null when that
	 * text is absent.
	 */
	@ParameterDescriptor(name = "run id", description = "This output parameter holds the returned exit code of the command execution.", out = true, in = false)
	private String runid5;

	public String getpmcmdpath1() {
		return pmcmdpath1;
	}

	public void setpmcmdpath1(String pmcmdpath1) {
		this.pmcmdpath1 = pmcmdpath1;
	}

	public String getservice2() {
		return service2;
	}

	public void setservice2(String service2) {
		this.service2 = service2;
	}

	public String getdomain3() {
		return domain3;
	}

	public void setdomain3(String domain3) {
		this.domain3 = domain3;
	}

	public String getuser4() {
		return user4;
	}

	public void setuser4(String user4) {
		this.user4 = user4;
	}

	public Password getpassword5() {
		return password5;
	}

	public void setpassword5(Password password5) {
		this.password5 = password5;
	}

	public String getfolder6() {
		return folder6;
	}

	public void setfolder6(String folder6) {
		this.folder6 = folder6;
	}

	public String gettaskinstancepath7() {
		return taskinstancepath7;
	}

	public void settaskinstancepath7(String taskinstancepath7) {
		this.taskinstancepath7 = taskinstancepath7;
	}

	public String getparameterfile8() {
		return parameterfile8;
	}

	public void setparameterfile8(String parameterfile8) {
		this.parameterfile8 = parameterfile8;
	}

	public String getworkflowruninstance9() {
		return workflowruninstance9;
	}

	public void setworkflowruninstance9(String workflowruninstance9) {
		this.workflowruninstance9 = workflowruninstance9;
	}

	public String getexecutionoutput1() {
		return executionoutput1;
	}

	public void setexecutionoutput1(String executionoutput1) {
		this.executionoutput1 = executionoutput1;
	}

	public String geterroroutput2() {
		return erroroutput2;
	}

	public void seterroroutput2(String erroroutput2) {
		this.erroroutput2 = erroroutput2;
	}

	public Integer getexitcode3() {
		return exitcode3;
	}

	public void setexitcode3(Integer exitcode3) {
		this.exitcode3 = exitcode3;
	}

	public String getruninstancename4() {
		return runinstancename4;
	}

	public void setruninstancename4(String runinstancename4) {
		this.runinstancename4 = runinstancename4;
	}

	public String getrunid5() {
		return runid5;
	}

	public void setrunid5(String runid5) {
		this.runid5 = runid5;
	}

		
	/**
	 * Any exception while building or running the command ends the action at once with a failed
	 * result that carries the exception text, and no output field is touched. On success, the
	 * outputs are filled before the result is judged, because getActionResult reads exitcode3 and
	 * the captured error text.
	 */
	@Override
	public ActionResult execute() {
		ExecutionResult result = null;
		CLIAction cliAction = null;
		try {
			cliAction = getCLIAction();
			// generating the command
			CliCommand executionCommand = CommandLineExecutorHelper.getExecutionCommand(cliAction);

			log.debug("Command to execute  : " + executionCommand.getCommand());
			log.debug("Execution directory : " + executionCommand.getExecDir());
			// executing the command
			result = CommandLineExecutorHelper.executeCommand(executionCommand);
			log.debug("Execution result: " + result.getStandardOutput());

		} catch (Exception e) {
			log.error("Action execution failed.", e);
			return new ActionResult(false, e.toString());
		}
		log.info("Populating Output Params");
		// populating the output parameters
		populateOutputParameters(result);
		return getActionResult(cliAction);
	}

	/**
	 * Returns early for a null or empty result, so in that case all output fields keep their
	 * previous values. Each section below catches its own exceptions, so a failure while reading
	 * one output does not stop the others.
	 */
	private void populateOutputParameters(ExecutionResult result) {
		if (result == null) {
			return;
		}
		if (result.isEmpty()) {
			log.debug("Execution result is empty: skip populate parameters phasis!");
			return;
		}

		// Assigning: Execution Output
		log.info("Standard Input " + result.getStandardOutput());
		log.info("Standard Error " + result.getStandardError());
		if (StringUtils.isNotEmpty(result.getStandardOutput())) {
			try {
				String output = result.getStandardOutput();
				// [\s\S]* matches any character, line breaks included, so find succeeds at index 0
				// and the group is the entire output; for "a\nb" it yields "a\nb".
				Matcher matcher = Pattern.compile("[\\s\\S]*").matcher(output);
				String matched = null;
				if (matcher.find())
					matched = matcher.group();
				else
					log.info("Cound not find a match for " + output + " with [\\s\\S]*");
				executionoutput1 = String.valueOf(matched);
				log.info("Got output " + executionoutput1);
			} catch (PatternSyntaxException e) {
				log.error("Caught exception during populating output parameter: Execution Output. Bad pattern", e);
			} catch (Exception e1) {
				log.error("Caught exception during populating output parameter: Execution Output", e1);
			}
		}

		// Assigning: Error Output
		if (StringUtils.isNotEmpty(result.getStandardError())) {
			try {
				String output = result.getStandardError();
				// The same whole-text capture as for standard output, applied here to standard
				// error, which later becomes the failure message.
				Matcher matcher = Pattern.compile("[\\s\\S]*").matcher(output);
				String matched = null;
				if (matcher.find())
					matched = matcher.group();
				else
					log.info("Cound not find a match for " + output + " with [\\s\\S]*");
				erroroutput2 = String.valueOf(matched);
				log.info("Got output " + erroroutput2);
			} catch (PatternSyntaxException e) {
				log.error("Caught exception during populating output parameter: Error Output. Bad pattern", e);
			} catch (Exception e1) {
				log.error("Caught exception during populating output parameter: Error Output", e1);
			}
		}

		// Assigning: Exit Code
		if (result.getExitCode() != null) {
			exitcode3 = result.getExitCode();
		}
		
		// Assigning: run id
		log.info("Standard Input " + result.getStandardOutput());
		log.info("Standard Error " + result.getStandardError());
		if (StringUtils.isNotEmpty(result.getStandardOutput())) {
			try {
				String output = result.getStandardOutput();
				// The lookbehind requires "run id [" directly before the digits without consuming
				// it. For output containing "started with run id [1234]" the group is "1234". If
				// the bracket is followed by a non-digit, the match is the empty string.
				Matcher matcher = Pattern.compile("(?<=run id \\[)[0-9]*").matcher(output);
				String matched = null;
				if (matcher.find())
					matched = matcher.group();
				else
					log.info("Cound not find a match for " + output + " with (?<=run id \\[)[0-9]*");
				// Assigned even when nothing matched, so output that has no run id text resets the
				// field to null.
				runid5 = matched;
				log.info("Got output " + runid5);
			} catch (PatternSyntaxException e) {
				log.error("Caught exception during populating output parameter: run id. Bad pattern", e);
			} catch (Exception e1) {
				log.error("Caught exception during populating output parameter: run id", e1);
			}
		}

	}

	/**
	 * A null action fails without any check of the outputs. Otherwise the result starts as a
	 * success carrying the action's success message and is replaced only when an error message
	 * gets built.
	 */
	private ActionResult getActionResult(CLIAction action) {
		ActionResult result;
		if (action == null) {
			result = new ActionResult(false, "Action is null");
			return result;
		}
		result = new ActionResult(true, action.getSuccessMessage());
		boolean isFalse = false;
		StringBuilder errorMessage = new StringBuilder();
		// Error Condition: ${Error Output}
		
		isFalse = ErrorHelper.testErrorCondition(exitcode3,
				Operations.NOT_EQUALS, "0");

		// Taken when the helper's NOT_EQUALS test of exitcode3 against "0" holds. An exit code of
		// 0 keeps the success result, while for example 2 enters this branch. ${Error Output} goes
		// through input and then output replacements; the output list's Error Output entry holds
		// erroroutput2, and "<br/>" is appended.
		if (isFalse) {
			errorMessage
					.append(ReplacementsHelper
							.replaceOutputParameters(
									ReplacementsHelper.replaceInputParameters("${Error Output}", getInput()),
									getOutput())).append("<br/>");
		}
		
		String errorMsg = errorMessage.toString();
		// Because "<br/>" is always appended in the branch above, the message is non-empty
		// whenever that branch ran, and the result turns into a failure.
		if (StringUtils.isNotEmpty(errorMsg))
			result = new ActionResult(false, errorMsg);
		return result;
	}

	// InputParam: Variable Names for Parameters 
	private List<InputParam> getInput() {
		// Each entry ties a display name, which is the name used in the ${...} placeholders of the
		// command templates, to a variable name, type, optional prefix and the current field
		// value. A fresh list is built on each call, so execute and getActionResult each see the
		// values current at their own call.
		inputParameters = new ArrayList<>();
		InputParam newInput = null;
		
		// Input Parameter: pmcmd path
		newInput = new InputParam();
		newInput.setName("pmcmd path");
		newInput.setDescription("location of pmcmd command");
		newInput.setDefaultValue("C:\\Informatica\\9.5.1\\clients\\PowerCenterClient\\CommandLineUtilities\\PC\\server\\bin");
		newInput.setPrefix("");
		newInput.setVariableName("pmcmdpath");
		newInput.setType(VarType.String);
		newInput.setValue(pmcmdpath1);
		inputParameters.add(newInput);
		
		// Input Parameter: Service
		newInput = new InputParam();
		newInput.setName("Service");
		newInput.setDescription("Service Description");
		newInput.setDefaultValue("");
		newInput.setPrefix("");
		newInput.setVariableName("service");
		newInput.setType(VarType.String);
		newInput.setValue(service2);
		inputParameters.add(newInput);
		
		// Input Parameter: Domain
		newInput = new InputParam();
		newInput.setName("Domain");
		newInput.setDescription("Domain Description");
		newInput.setDefaultValue("");
		newInput.setPrefix("");
		newInput.setVariableName("domain");
		newInput.setType(VarType.String);
		newInput.setValue(domain3);
		inputParameters.add(newInput);
		
		// Input Parameter: User
		newInput = new InputParam();
		newInput.setName("User");
		newInput.setDescription("User Description");
		newInput.setDefaultValue("");
		newInput.setPrefix("");
		newInput.setVariableName("user");
		newInput.setType(VarType.String);
		newInput.setValue(user4);
		inputParameters.add(newInput);
		
		// Input Parameter: Password
		newInput = new InputParam();
		newInput.setName("Password");
		newInput.setDescription("Password Description");
		newInput.setDefaultValue("");
		newInput.setPrefix("");
		newInput.setVariableName("password");
		newInput.setType(VarType.Password);
		// The value is set only when a password is present, so a missing password leaves the entry
		// without a value instead of throwing on toString.
		if (password5 != null)
			newInput.setValue(password5.toString());
		inputParameters.add(newInput);
		
		// Input Parameter: Folder
		newInput = new InputParam();
		newInput.setName("Folder");
		newInput.setDescription("Folder Description");
		newInput.setDefaultValue("");
		newInput.setPrefix("");
		newInput.setVariableName("folder");
		newInput.setType(VarType.String);
		newInput.setValue(folder6);
		inputParameters.add(newInput);
		
		// Input Parameter: Task Instance Path
		newInput = new InputParam();
		newInput.setName("Task Instance Path");
		newInput.setDescription("Workflow Description");
		newInput.setDefaultValue("2147483647");
		newInput.setPrefix("");
		newInput.setVariableName("taskinstancepath");
		newInput.setType(VarType.String);
		newInput.setValue(taskinstancepath7);
		inputParameters.add(newInput);
		
		// Input Parameter: Parameter File
		newInput = new InputParam();
		newInput.setName("Parameter File");
		newInput.setDescription("Parameter File Description");
		newInput.setDefaultValue("");
		// The prefix attaches the -paramfile flag to this value; the Workflow Run Instance entry
		// below does the same with -rn.
		newInput.setPrefix("-paramfile");
		newInput.setVariableName("parameterfile");
		newInput.setType(VarType.String);
		newInput.setValue(parameterfile8);
		inputParameters.add(newInput);
		
		// Input Parameter: Workflow Run Instance
		newInput = new InputParam();
		newInput.setName("Workflow Run Instance");
		newInput.setDescription("Workflow Run Instance Description");
		newInput.setDefaultValue("");
		newInput.setPrefix("-rn");
		newInput.setVariableName("workflowruninstance");
		newInput.setType(VarType.String);
		newInput.setValue(workflowruninstance9);
		inputParameters.add(newInput);
		
		return inputParameters;
	}

	// OutputParam: Variable Names for Parameters 
	private List<OutputParam> getOutput() {
		// The list is built only once; later calls return the same list even if the output fields
		// have changed since the first call.
		if (outputParameters == null) {
			outputParameters = new ArrayList<>();
			OutputParam newParam = null;
			
			// Output Parameter: Execution Output
			newParam = new OutputParam();
			newParam.setName("Execution Output");
			newParam.setVariableName("executionoutput");
			newParam.setType(VarType.String);
			newParam.setFilterType(FilterType.REGEX);
			// Each output entry stores the field's captured text as its filter value, which is
			// what the replacements in getActionResult read.
			newParam.setFilterValue(executionoutput1);
			outputParameters.add(newParam);
			
			// Output Parameter: Error Output
			newParam = new OutputParam();
			newParam.setName("Error Output");
			newParam.setVariableName("erroroutput");
			newParam.setType(VarType.String);
			newParam.setFilterType(FilterType.REGEX);
			newParam.setFilterValue(erroroutput2);
			outputParameters.add(newParam);
			
			// Output Parameter: Exit Code
			newParam = new OutputParam();
			newParam.setName("Exit Code");
			newParam.setVariableName("exitcode");
			newParam.setType(VarType.Integer);
			newParam.setFilterType(FilterType.REGEX);
			// The exit code is turned into text only when present, leaving the filter value unset
			// for a null code.
			if (exitcode3 != null)
				newParam.setFilterValue(exitcode3.toString());
			outputParameters.add(newParam);
			
			// Output Parameter: run instance name
			newParam = new OutputParam();
			newParam.setName("run instance name");
			newParam.setVariableName("runinstancename");
			newParam.setType(VarType.String);
			newParam.setFilterType(FilterType.REGEX);
			newParam.setFilterValue(runinstancename4);
			outputParameters.add(newParam);
			
			// Output Parameter: run id
			newParam = new OutputParam();
			newParam.setName("run id");
			newParam.setVariableName("runid");
			newParam.setType(VarType.String);
			newParam.setFilterType(FilterType.REGEX);
			newParam.setFilterValue(runid5);
			outputParameters.add(newParam);
			
		}
		return outputParameters;
	}

	/*
	 * Error Handling 
	 * Error on Exit Code != 0 
	 */
	private List<ErrorCondition> getErrorConditions() {
		ErrorCondition errorCondition = null;
		List<ErrorCondition> conditions = new ArrayList<>();
		
		// Error Condition: ${Error Output}
		errorCondition = new ErrorCondition();
		errorCondition.setMessage("${Error Output}");
		errorCondition.setParameter("Exit Code");
		errorCondition.setValue("0");
		errorCondition.setOperation(Operations.NOT_EQUALS);
		return conditions;
	}

	// CLI commands per operating system
	private List<CliCommand> getCliCommands() {
		// Builds one command per OS, each with its own template and working directory, set not to
		// wait for the process to finish, not to overwrite output, and with a timeout of 30.
		List<CliCommand> commands = new ArrayList<>();
		CliCommand windowsCliCommand = null;
		CliCommand linuxCliCommand = null;
		
		// WINDOWS 
		windowsCliCommand = new CliCommand();
		windowsCliCommand.setOsType(OS.WINDOWS);
		// The placeholders use the input display names from getInput. The optional parameter file
		// and run instance come before the task instance path, which is last on the line.
		windowsCliCommand.setCommand(
							  "pmcmd starttask" 
							  + " -service ${Service}" 
							  + " -d ${Domain}" 
							  + " -u ${User}" 
							  + " -p ${Password}" 
							  + " -f ${Folder} "
							  + " ${Parameter File}"
							  + " ${Workflow Run Instance}"
							  + " ${Task Instance Path}"
								);
		// Runs the command from the directory given by the pmcmd path input.
		windowsCliCommand.setExecDir("${pmcmd path}");
		windowsCliCommand.setWaitForProcessToFinish(false);
		windowsCliCommand.setOverwriteOutput(false);
		windowsCliCommand.setTimeout(30);
		commands.add(windowsCliCommand);
		
		// LINUX 
		linuxCliCommand = new CliCommand();
		linuxCliCommand.setOsType(OS.LINUX);
		linuxCliCommand.setCommand("");
		linuxCliCommand.setExecDir("/tmp/");
		linuxCliCommand.setWaitForProcessToFinish(false);
		linuxCliCommand.setOverwriteOutput(false);
		linuxCliCommand.setTimeout(30);
		commands.add(linuxCliCommand);
		return commands;
	}

	// CLI Action with name, description, category and success message
	private CLIAction getCLIAction() {
		// getInput is called here, so the command is built from the field values at the moment
		// execute starts.
		CLIAction cliAction = new CLIAction();
		cliAction.setShellType(Shell.DEFAULT_OS);
		cliAction.setCliCommands(getCliCommands());
		cliAction.setInputParamList(getInput());
		cliAction.setName("IPC - Workflow Manager - Start Task");
		cliAction.setDescription("Start an Informatica workflow");
		cliAction.setCategory("Workflow Manager");
		cliAction.setSuccessMessage("Execution succeeded");
		return cliAction;
	}
}

// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.ca.nolio.rdk.template.helper;

import com.ca.nolio.rdk.dto.CLIAction;
import com.ca.nolio.rdk.dto.CliCommand;
import com.ca.nolio.rdk.dto.ExecutionResult;
import com.ca.nolio.rdk.dto.OS;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class CommandLineExecutorHelper {
  private static final boolean WINDOWS_HOST = System.getProperty("os.name").startsWith("Windows");

  /** The action's command for the agent's OS, with its inputs put into the command and the exec dir. */
  public static CliCommand getExecutionCommand(CLIAction action) {
    String agentOs = System.getProperty("agent.os");
    OS os = agentOs != null ? OS.valueOf(agentOs) : WINDOWS_HOST ? OS.WINDOWS : OS.LINUX;
    for (CliCommand command : action.getCliCommands()) {
      if (command.getOsType() == os) {
        command.setCommand(ReplacementsHelper.replaceInputParameters(command.getCommand(), action.getInputParamList()));
        command.setExecDir(ReplacementsHelper.replaceInputParameters(command.getExecDir(), action.getInputParamList()));
        return command;
      }
    }
    throw new IllegalStateException("The action has no command for " + os);
  }

  /**
   * Runs the command through this machine's shell in the exec dir, which comes first on the PATH,
   * and waits for it at most its timeout unless told to wait until it finishes.
   * A process still running then is stopped and its result has no exit code.
   */
  public static ExecutionResult executeCommand(CliCommand command) throws IOException, InterruptedException {
    File execDir = new File(command.getExecDir()).getAbsoluteFile();
    ProcessBuilder builder = WINDOWS_HOST
        ? new ProcessBuilder("cmd", "/c", command.getCommand())
        : new ProcessBuilder("/bin/sh", "-c", command.getCommand());
    builder.directory(execDir);
    builder.environment().merge("PATH", execDir.getPath(), (path, dir) -> dir + File.pathSeparator + path);
    // output goes to files, so that neither stream can fill up and block the process
    File output = File.createTempFile("cli", ".out");
    File error = File.createTempFile("cli", ".err");
    try {
      builder.redirectOutput(output).redirectError(error);
      Process process = builder.start();
      Integer exitCode = null;
      if (command.isWaitForProcessToFinish()) {
        exitCode = process.waitFor();
      } else if (process.waitFor(command.getTimeout(), TimeUnit.SECONDS)) {
        exitCode = process.exitValue();
      } else {
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process.destroyForcibly().waitFor();
      }
      return new ExecutionResult(Files.readString(output.toPath()), Files.readString(error.toPath()), exitCode);
    } finally {
      output.delete();
      error.delete();
    }
  }
}

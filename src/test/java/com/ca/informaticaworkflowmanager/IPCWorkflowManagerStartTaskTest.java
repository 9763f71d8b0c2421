/*
 * Runs Start Task with a full set of inputs, including a workflow run instance. It checks that the
 * task succeeds with exit code 0 and that its output names the task, the reported run id and the
 * run instance.
 */
package com.ca.informaticaworkflowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.Password;
import org.junit.Test;

public class IPCWorkflowManagerStartTaskTest {
  @Test
  public void startsTheTaskInItsWorkflowRunInstance() {
    IPCWorkflowManagerStartTask action = new IPCWorkflowManagerStartTask();
    action.setpmcmdpath1("stubs");
    action.setservice2("IS_dev");
    action.setdomain3("Domain_dev");
    action.setuser4("admin");
    action.setpassword5(new Password("secret"));
    action.setfolder6("Sales");
    action.settaskinstancepath7("s_load_orders");
    // The optional run instance; the output must echo it back.
    action.setworkflowruninstance9("inst_1");

    ActionResult result = action.execute();

    assertTrue(result.isSucceeded());
    // The success description is fixed text and holds none of the command output.
    assertEquals("Execution succeeded", result.getDescription());
    // exitcode3 is compared as an Integer, so equals decides the match.
    assertEquals(Integer.valueOf(0), action.getexitcode3());
    String output = action.getexecutionoutput1();
    // The expected text is built from getrunid5, which ties the out-parameter to the id printed in
    // the output rather than to a fixed value.
    assertTrue(output, output.contains("Task [s_load_orders] started with run id [" + action.getrunid5() + "]"));
    assertTrue(output, output.contains("run instance name [inst_1]"));
  }
}

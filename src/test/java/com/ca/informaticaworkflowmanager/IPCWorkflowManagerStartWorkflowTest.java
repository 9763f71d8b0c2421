/*
 * Starts a workflow through pmcmd and checks the result, the exit code and a run id parsed from
 * the output. The workflowToStart factory fills every Start Workflow input and is shared with
 * ActionErrorPathsTest, which changes one input to force a failure, so any change to the factory
 * affects both classes.
 */
package com.ca.informaticaworkflowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.Password;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class IPCWorkflowManagerStartWorkflowTest {
  /** Start Workflow filled as the agent fills it, with pmcmd path at the pmcmd stand-in. */
  static IPCWorkflowManagerStartWorkflow workflowToStart() {
    IPCWorkflowManagerStartWorkflow action = new IPCWorkflowManagerStartWorkflow();
    action.setpmcmdpath1("stubs");
    action.setservice2("IS_dev");
    action.setdomain3("Domain_dev");
    action.setuser4("admin");
    action.setpassword5(new Password("secret"));
    action.setfolder6("Sales");
    action.setworkflow7("wf_daily_load");
    return action;
  }

  @Test
  public void startsTheWorkflowThroughPmcmd() {
    IPCWorkflowManagerStartWorkflow action = workflowToStart();

    ActionResult result = action.execute();

    assertTrue(result.isSucceeded());
    assertEquals("Execution succeeded", result.getDescription());
    assertEquals(Integer.valueOf(0), action.getexitcode3());
    assertTrue(action.getexecutionoutput1(), action.getexecutionoutput1().contains("Workflow [wf_daily_load] started"));
    // Captures the digits inside "run id [...]": for "run id [4711]", group 1 is "4711". That
    // String must equal getrunid5, so the out-parameter must hold exactly those digits.
    Matcher runId = Pattern.compile("run id \\[(\\d+)\\]").matcher(action.getexecutionoutput1());
    // find must succeed before group is called, because group throws IllegalStateException when
    // there is no match.
    assertTrue(runId.find());
    assertEquals(runId.group(1), action.getrunid5());
  }
}

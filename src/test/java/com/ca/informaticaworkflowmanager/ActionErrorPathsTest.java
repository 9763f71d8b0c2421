/*
 * Checks the two ways an action run can fail: pmcmd exits with an error, or the process cannot be
 * started at all. Each test configures an action, calls execute once, and then reads the
 * ActionResult and the action's own output getters. The tests expect a failed result in both
 * cases, not a thrown exception.
 */
package com.ca.informaticaworkflowmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.nolio.platform.shared.api.ActionResult;
import org.junit.Test;

public class ActionErrorPathsTest {
  @Test
  public void pmcmdFailureFailsTheResultWithItsErrorOutput() {
    // Reuses the filled Start Workflow action of the other test class, so only the parameter file
    // differs from the passing run.
    IPCWorkflowManagerStartWorkflow action = IPCWorkflowManagerStartWorkflowTest.workflowToStart();
    action.setparameterfile8("no_such_file.par");

    ActionResult result = action.execute();

    assertFalse(result.isSucceeded());
    assertTrue(action.geterroroutput2(), action.geterroroutput2().contains("no_such_file.par"));
    // The match is exact: error output "X" must give description "X<br/>", and any other text
    // fails.
    assertEquals(action.geterroroutput2() + "<br/>", result.getDescription());
    // Only a nonzero exit code is required, not a particular value.
    assertNotEquals(Integer.valueOf(0), action.getexitcode3());
  }

  @Test
  public void missingPmcmdPathFailsTheResultWithTheException() {
    IPCWorkflowManagerStartTask action = new IPCWorkflowManagerStartTask();
    // A folder that does not exist. The description must then carry an IOException naming it.
    action.setpmcmdpath1("no_such_folder");
    action.settaskinstancepath7("s_load_orders");

    ActionResult result = action.execute();

    assertFalse(result.isSucceeded());
    assertTrue(result.getDescription(), result.getDescription().startsWith("java.io.IOException"));
    assertTrue(result.getDescription(), result.getDescription().contains("no_such_folder"));
  }
}

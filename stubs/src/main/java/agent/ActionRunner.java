// Stand-in for the release-automation agent: does its part to start one action, and no more.
package agent;

import com.nolio.platform.shared.api.ActionResult;
import com.nolio.platform.shared.api.ParameterDescriptor;
import com.nolio.platform.shared.api.Password;
import com.nolio.platform.shared.datamodel.Action;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.BasicConfigurator;

/** Usage: ActionRunner ACTION_CLASS "Name=value"... where Name is a @ParameterDescriptor name. */
public class ActionRunner {
  public static void main(String[] args) throws Exception {
    BasicConfigurator.configure();
    Action action = (Action) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    Map<String, String> values = new HashMap<>();
    for (int i = 1; i < args.length; i++) {
      String[] pair = args[i].split("=", 2);
      values.put(pair[0], pair[1]);
    }
    Field[] fields = action.getClass().getDeclaredFields();
    for (Field field : fields) {
      ParameterDescriptor descriptor = field.getAnnotation(ParameterDescriptor.class);
      if (descriptor != null && descriptor.in() && values.containsKey(descriptor.name())) {
        String value = values.get(descriptor.name());
        field.setAccessible(true);
        field.set(action, field.getType() == Password.class ? new Password(value) : value);
      }
    }

    ActionResult result = action.execute();
    System.out.println((result.isSucceeded() ? "Succeeded: " : "Failed: ") + result.getDescription());
    for (Field field : fields) {
      ParameterDescriptor descriptor = field.getAnnotation(ParameterDescriptor.class);
      if (descriptor != null && descriptor.out()) {
        field.setAccessible(true);
        System.out.println(descriptor.name() + " = " + field.get(action));
      }
    }
  }
}

// Stand-in for the release-automation agent's SDK, written from the calls that the actions make.
package com.ca.nolio.rdk.template.helper;

import com.ca.nolio.rdk.dto.InputParam;
import com.ca.nolio.rdk.dto.OutputParam;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang3.StringUtils;

public class ReplacementsHelper {
  private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

  /** Each ${Name} of an input becomes its prefix, a space and its value; an input with no value becomes "". */
  public static String replaceInputParameters(String text, List<InputParam> inputs) {
    Map<String, String> values = new HashMap<>();
    for (InputParam input : inputs) {
      String value = input.getValue();
      if (StringUtils.isEmpty(value)) {
        value = "";
      } else if (StringUtils.isNotEmpty(input.getPrefix())) {
        value = input.getPrefix() + " " + value;
      }
      values.put(input.getName(), value);
    }
    return replace(text, values);
  }

  /** Each ${Name} of an output becomes the value stored on it, or "" when there is none. */
  public static String replaceOutputParameters(String text, List<OutputParam> outputs) {
    Map<String, String> values = new HashMap<>();
    for (OutputParam output : outputs) {
      values.put(output.getName(), StringUtils.defaultString(output.getFilterValue()));
    }
    return replace(text, values);
  }

  /** Other placeholders stay as they are. */
  private static String replace(String text, Map<String, String> values) {
    Matcher matcher = PLACEHOLDER.matcher(text);
    return matcher.replaceAll(match -> Matcher.quoteReplacement(values.getOrDefault(match.group(1), match.group())));
  }
}

// Stand-in for Adobe's media heartbeat MediaObject, written for this project: a map of the values
// given at creation or with setValue, listed in that order by toString for the heartbeat's log lines.
package com.adobe.primetime.va.simple;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaObject {
  private final Map<String, Object> values = new LinkedHashMap<>();

  public void setValue(String key, Object value) {
    values.put(key, value);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}

// Stand-in for comScore's streaming ContentMetadata (6.x public API), written for this project: the
// labels given to its Builder (media type, length in ms, program title, unique id, custom labels),
// listed by toString for StreamingAnalytics' log lines.
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentMetadata {
  private final Map<String, Object> labels;

  private ContentMetadata(Map<String, Object> labels) {
    this.labels = labels;
  }

  @Override
  public String toString() {
    return "content" + labels;
  }

  public static class Builder {
    private final Map<String, Object> labels = new LinkedHashMap<>();

    public Builder mediaType(ContentType mediaType) {
      labels.put("mediaType", mediaType);
      return this;
    }

    public Builder length(long length) {
      labels.put("length", length);
      return this;
    }

    public Builder programTitle(String programTitle) {
      labels.put("programTitle", programTitle);
      return this;
    }

    public Builder uniqueId(String uniqueId) {
      labels.put("uniqueId", uniqueId);
      return this;
    }

    public Builder customLabels(Map<String, String> customLabels) {
      labels.putAll(customLabels);
      return this;
    }

    public ContentMetadata build() {
      return new ContentMetadata(new LinkedHashMap<>(labels));
    }
  }
}

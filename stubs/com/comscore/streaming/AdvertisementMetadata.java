// Stand-in for comScore's streaming AdvertisementMetadata (6.x public API), written for this
// project: the ad's media type and the content it plays with, listed by toString for
// StreamingAnalytics' log lines.
package com.comscore.streaming;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvertisementMetadata {
  private final Map<String, Object> labels;

  private AdvertisementMetadata(Map<String, Object> labels) {
    this.labels = labels;
  }

  @Override
  public String toString() {
    return "advertisement" + labels;
  }

  public static class Builder {
    private final Map<String, Object> labels = new LinkedHashMap<>();

    public Builder mediaType(AdvertisementType mediaType) {
      labels.put("mediaType", mediaType);
      return this;
    }

    public Builder relatedContentMetadata(ContentMetadata content) {
      labels.put("relatedContentMetadata", content);
      return this;
    }

    public AdvertisementMetadata build() {
      return new AdvertisementMetadata(new LinkedHashMap<>(labels));
    }
  }
}

// Stand-in for comScore's PublisherConfiguration (6.x public API), written for this project: a
// publisher id with its persistent labels, built with PublisherConfiguration.Builder.
package com.comscore;

import java.util.LinkedHashMap;
import java.util.Map;

public class PublisherConfiguration {
  private final String publisherId;
  private final Map<String, String> persistentLabels = new LinkedHashMap<>();

  private PublisherConfiguration(String publisherId) {
    this.publisherId = publisherId;
  }

  public String getPublisherId() {
    return publisherId;
  }

  public void setPersistentLabel(String name, String value) {
    persistentLabels.put(name, value);
  }

  public String getPersistentLabel(String name) {
    return persistentLabels.get(name);
  }

  @Override
  public String toString() {
    return "publisherId=" + publisherId + " labels=" + persistentLabels;
  }

  public static class Builder {
    private String publisherId;

    public Builder publisherId(String publisherId) {
      this.publisherId = publisherId;
      return this;
    }

    public PublisherConfiguration build() {
      return new PublisherConfiguration(publisherId);
    }
  }
}

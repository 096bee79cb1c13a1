// Stand-in for comScore's Configuration (6.x public API), written for this project: keeps the
// publisher configurations added with addClient and finds one by its publisher id.
package com.comscore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Configuration {
  private final List<PublisherConfiguration> publishers = new ArrayList<>();

  public void addClient(PublisherConfiguration publisher) {
    publishers.add(publisher);
  }

  /** The first one added with this id, or null when none was added. */
  public PublisherConfiguration getPublisherConfiguration(String publisherId) {
    for (PublisherConfiguration publisher : publishers) {
      if (Objects.equals(publisher.getPublisherId(), publisherId)) {
        return publisher;
      }
    }
    return null;
  }

  /** For Analytics' log lines: each publisher with its labels. */
  String describePublishers() {
    return publishers.toString();
  }
}

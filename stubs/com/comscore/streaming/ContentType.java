// Stand-in for comScore's streaming ContentType (6.x public API), written for this project: only the
// content type ComScoreTracker uses.
package com.comscore.streaming;

public enum ContentType {
  SHORT_FORM_ON_DEMAND
}

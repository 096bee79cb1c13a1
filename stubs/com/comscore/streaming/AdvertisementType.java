// Stand-in for comScore's streaming AdvertisementType (6.x public API), written for this project:
// only the ad type ComScoreTracker uses.
package com.comscore.streaming;

public enum AdvertisementType {
  ON_DEMAND_PRE_ROLL
}

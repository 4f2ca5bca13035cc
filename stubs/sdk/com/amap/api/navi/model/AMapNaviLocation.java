// Stand-in for the Amap navi SDK's AMapNaviLocation: a position during navigation (never produced
// here).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}

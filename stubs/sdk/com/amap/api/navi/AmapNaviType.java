// Stand-in for the Amap navi SDK's navigation types.
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}

// Stand-in for the Baidu map SDK's MapPoi: the argument of a map POI tap.
package com.baidu.mapapi.map;

public class MapPoi {
}

// Stand-in for the map SDK's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (outside code,
// not in the repository); the app never asks for one.
package com.baidu.mapapi.search.geocode;

public class ReverseGeoCodeResult {
}

// Stand-in for the map SDK's com.baidu.mapapi.map.Overlay (outside code, not in the repository).
package com.baidu.mapapi.map;

public abstract class Overlay {
}

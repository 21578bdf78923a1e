/*
 * Stand-in replacing xUtils 2's ResType: the resource kinds a ResInject field can take. Only the
 * kinds the app uses are here.
 */
package com.lidroid.xutils.view;

public enum ResType {
    String,
    StringArray
}

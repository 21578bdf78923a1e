/*
 * Empty base type with no fields or methods.
 */
package com.baidu.clouda.mobile.manager.data;

public class BaseEntity {
}

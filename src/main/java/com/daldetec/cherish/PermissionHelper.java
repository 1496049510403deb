/*
 * Declares an empty public class with no fields or methods.
 */
package com.daldetec.cherish;

public class PermissionHelper {
}

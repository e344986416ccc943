/*
 * An empty class that declares no fields, methods or state.
 */
package com.elrania.audit.utils;

public class PermissionHelper {
}

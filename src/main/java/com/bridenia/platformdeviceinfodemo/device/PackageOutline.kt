/*
 * Holds one app's name, package name and version, and compares apps by all three.
 */
package com.bridenia.platformdeviceinfodemo.device

data class PackageOutline(val app_name: String, val app_pkname: String, val app_version: String)

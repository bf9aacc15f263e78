/*
 * Declares file-private constants for the device name and screen resolution cache keys.
 */
package com.bridenia.platformdeviceinfodemo.device

private const val deviceNameKey = "key_device_name"
private const val screenResKey = "key_screen_res"

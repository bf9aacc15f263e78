/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a push service is not
 * rebuilt, so registration yields no client id and no message arrives by itself.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}

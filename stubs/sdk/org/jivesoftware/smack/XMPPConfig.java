/*
 * Stand-in for the global switches of the customised Smack build the IM client was made for (no
 * registry serves that build; the served Smack 4.2.4 has no such class). BXmppManager sets them
 * before each login; the served Smack has nothing that reads them.
 */
package org.jivesoftware.smack;

public class XMPPConfig {

    public static boolean optimizeForMobile;

    public static boolean autoInitCompression;
}

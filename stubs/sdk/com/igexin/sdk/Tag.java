/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: a push service is not
 * rebuilt, so registration yields no client id and no message arrives by itself.
 */
package com.igexin.sdk;

public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

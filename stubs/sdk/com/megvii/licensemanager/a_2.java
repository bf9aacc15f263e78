/*
 * Stand-in for the Megvii licence manager (obfuscated name a_2) that registers SDK licences with the
 * vendor's licence server (a device-bound SDK that no registry serves). A licence server always
 * refuses: c(id) contacts nothing and grants no licence to the managers added with a(...).
 */
package com.megvii.licensemanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final List<Object> managers = new ArrayList<>();

    public a_2(Context context) {
    }

    /** Adds a per-SDK licence manager to take part in the request. */
    public void a(Object manager) {
        managers.add(manager);
    }

    /** Requests licences for the given id: always refused, no manager becomes licensed. */
    public String c(String licenseId) {
        return null;
    }
}

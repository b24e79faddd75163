package com.qw.soul.permission.bean;

/** Stand-in for the permission library's request: the permission names to check. */
public class Permissions {
    private final String[] names;

    private Permissions(String[] names) {
        this.names = names;
    }

    public static Permissions build(String... names) {
        return new Permissions(names);
    }

    public String[] getNames() {
        return names;
    }
}

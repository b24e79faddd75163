package com.qw.soul.permission.bean;

/** Stand-in for the permission library's result entry: one permission by name. */
public class Permission {
    final String permissionName;

    public Permission(String permissionName) {
        this.permissionName = permissionName;
    }
}

/*
 * Supplies a role's x and y position.
 */
package com.tordetix.android;

public interface RolePositionProvider {
    int getRoleX();
    int getRoleY();
}

package com.ixneren.facebook;

/**
 * What an app asks of the Facebook client: the permissions it requests at login.
 */
public interface FacebookClientAppConfig {
    String[] getPermissions();
}

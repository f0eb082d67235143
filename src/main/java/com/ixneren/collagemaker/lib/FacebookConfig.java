/*
 * Supplies FacebookClientAppConfig with a new array holding only the user_photos permission.
 */
package com.ixneren.collagemaker.lib;

import com.ixneren.facebook.FacebookClientAppConfig;

public class FacebookConfig implements FacebookClientAppConfig {
    @Override
    public String[] getPermissions() {
        return new String[] {"user_photos"};
    }
}

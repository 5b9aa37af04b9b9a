// Stand-in for the platform: the security manager that caches the access checks of secured commands.
package com.lanvebex.vplmsecurity;

import matrix.db.Context;

public class PLMSecurityManager {
    public PLMSecurityManager(Context context) {
    }

    public void invalidateSecuredCommandCache(Context context) {
        // The stand-in keeps no command cache, so there is nothing to clear.
    }
}

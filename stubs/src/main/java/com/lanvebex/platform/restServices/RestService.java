// Stand-in for the platform: the base of a REST resource, with the sign-in of a request: HTTP Basic user
// and password, and the security context from the SecurityContext header (the first one without it).
package com.lanvebex.platform.restServices;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import jakarta.servlet.http.HttpServletRequest;
import matrix.db.Context;
import matrix.util.MatrixException;

public class RestService {
    /** Signs the request in; any failure throws. */
    public Context authenticate(HttpServletRequest request) throws MatrixException {
        return getAuthenticatedContext(request, true);
    }

    /** Signs the request in; any failure throws. */
    public Context getAuthenticatedContext(HttpServletRequest request, boolean unused) throws MatrixException {
        String header = request.getHeader("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            throw new MatrixException("No credentials given");
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new MatrixException("Bad credentials");
        }
        int colon = credentials.indexOf(':');
        if (colon < 0) {
            throw new MatrixException("Bad credentials");
        }
        return Context.connect(credentials.substring(0, colon), credentials.substring(colon + 1),
                request.getHeader("SecurityContext"));
    }
}

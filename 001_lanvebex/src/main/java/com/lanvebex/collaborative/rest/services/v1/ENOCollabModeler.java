/*
 * Registers ENOCollabBaseServices as the only service class of a JAX-RS application mounted under
 * the v1 collab base path.
 */
package com.lanvebex.collaborative.rest.services.v1;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/v1/collabServices/base")
public class ENOCollabModeler extends ModelerBase {

  @Override
  public Class<?>[] getServices() {
    return new Class[] {
        ENOCollabBaseServices.class
    };
  }

}

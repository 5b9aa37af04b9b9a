/*
 * Registers ENOAccessRightRestService as the single service class of a JAX-RS application mounted
 * at the access-right services resource path.
 */
package com.lanvebex.enovia.accessRightServices;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/accessRightServices")
public class ENOAccessRightServicesModeler extends ModelerBase {

  @Override
  public Class<?>[] getServices() {
    return new Class[] {
        ENOAccessRightRestService.class
    };
  }

}

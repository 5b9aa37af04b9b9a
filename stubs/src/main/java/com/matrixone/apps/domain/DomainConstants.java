// Stand-in for the platform: names of the application framework's admin objects.
package com.matrixone.apps.domain;

public final class DomainConstants {
    public static final String ATTRIBUTE_TITLE = "Title";

    private DomainConstants() {
    }
}

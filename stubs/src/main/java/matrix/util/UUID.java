// Stand-in for the platform: new unique ids, as 32 hexadecimal digits.
package matrix.util;

public final class UUID {
    private UUID() {
    }

    public static String getNewUUIDHEXString() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}

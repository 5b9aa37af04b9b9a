// Stand-in for the platform: the platform's list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;

public class StringList extends ArrayList<String> {
    public StringList() {
        super();
    }

    public StringList(String[] values) {
        super(Arrays.asList(values));
    }

    public StringList(String value) {
        super();
        add(value);
    }

    public static StringList create(String... values) {
        return new StringList(values);
    }

    public void addElement(String value) {
        add(value);
    }

    public String getElement(int index) {
        return get(index);
    }
}

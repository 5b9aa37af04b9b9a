// Stand-in for the platform: a list of attributes.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
}

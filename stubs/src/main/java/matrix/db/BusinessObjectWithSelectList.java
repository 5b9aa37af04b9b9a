// Stand-in for the platform: the list of selected business objects.
package matrix.db;

import java.util.Vector;

public class BusinessObjectWithSelectList extends Vector<BusinessObjectWithSelect> {
}

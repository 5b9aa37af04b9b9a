// Stand-in for the platform: the list of selected connections.
package matrix.db;

import java.util.Vector;

public class RelationshipWithSelectList extends Vector<RelationshipWithSelect> {
}

// Stand-in for the platform: a query of business objects by type, name and revision patterns and a where clause.
package matrix.db;

import org.json.JSONObject;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {
    private String type = "*";
    private String name = "*";
    private String revision = "*";
    private String where = "";
    private short limit;

    public void open(Context context) {
    }

    public void close(Context context) {
    }

    public void setBusinessObjectType(String type) {
        this.type = type;
    }

    public void setBusinessObjectName(String name) {
        this.name = name;
    }

    public void setBusinessObjectRevision(String revision) {
        this.revision = revision;
    }

    /** The stand-in has a single vault. */
    public void setVaultPattern(String vault) {
    }

    public void setWhereExpression(String where) {
        this.where = where;
    }

    /** At most that many objects; 0 for no limit. */
    public void setObjectLimit(short limit) {
        this.limit = limit;
    }

    /**
     * The pageSize argument is ignored, so every match is gathered into one list up front, whereas
     * the platform's query fetches its results page by page in pages of that size.
     */
    public QueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy, boolean unused)
            throws MatrixException {
        StandinDb db = StandinDb.get();
        BusinessObjectWithSelectList found = new BusinessObjectWithSelectList();
        for (JSONObject bus : db.all("businessObjects")) {
            if ((limit == 0 || found.size() < limit) && StandinDb.like(bus.optString("type"), type)
                    && StandinDb.like(bus.optString("name"), name) && StandinDb.like(bus.optString("revision"), revision)
                    && db.matches(bus, where)) {
                found.add(new BusinessObjectWithSelect(bus, selects));
            }
        }
        return new QueryIterator(found);
    }
}

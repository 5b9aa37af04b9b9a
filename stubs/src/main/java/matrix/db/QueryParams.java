// Stand-in for the platform: selects values on a set of business objects given by their ids.
package matrix.db;

import java.util.Arrays;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class QueryParams {
    private List<String> ids;
    private List<String> selects;

    public static QueryParams getParams() {
        return new QueryParams();
    }

    public QueryParams setIds(StringList ids) {
        this.ids = ids;
        return this;
    }

    public QueryParams setIds(String[] ids) {
        this.ids = Arrays.asList(ids);
        return this;
    }

    public QueryParams setSelectStatements(StringList selects) {
        this.selects = selects;
        return this;
    }

    /** The objects in the order of the ids; an unknown id throws. */
    public QueryIterator exec(Context context) throws MatrixException {
        return new QueryIterator(BusinessObject.selectAll(ids, selects));
    }
}

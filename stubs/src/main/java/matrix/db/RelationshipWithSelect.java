// Stand-in for the platform: the values selected on one connection, read when it was selected.
package matrix.db;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import matrix.util.StringList;

public class RelationshipWithSelect {
    private final StringList keys = new StringList();
    private final Map<String, StringList> data;

    RelationshipWithSelect(JSONObject record, List<String> selects) {
        this.keys.addAll(selects);
        this.data = BusinessObjectWithSelect.selectAll(record, selects);
    }

    public StringList getSelectDataList(String select) {
        return data.get(select);
    }

    public StringList getSelectKeys() {
        return keys;
    }
}

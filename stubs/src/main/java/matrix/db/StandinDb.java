// Stand-in for the platform: the in-memory object database that the stand-in platform classes share.
// One per JVM, loaded on first use from the resource standin-data.json, or from the file named by the
// system property standin.data. Records are org.json objects, changed in place.
package matrix.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StandinDb {
    private static StandinDb instance;
    private JSONObject root;
    private long stamp;

    private StandinDb(JSONObject root) {
        this.root = root;
    }

    /** The JVM's database, loaded on first use. */
    public static synchronized StandinDb get() {
        if (instance == null) {
            reload();
        }
        return instance;
    }

    /** Drops every change: the database is read again from its data file. */
    public static synchronized void reload() {
        String file = System.getProperty("standin.data");
        try (InputStream in = file != null ? Files.newInputStream(Path.of(file))
                : StandinDb.class.getResourceAsStream("/standin-data.json")) {
            instance = new StandinDb(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the stand-in data: " + e.getMessage(), e);
        }
        instance.derive();
    }

    /** Persons and collaborative spaces are business objects too (types Person and PnOProject). */
    private void derive() {
        JSONArray bus = root.getJSONArray("businessObjects");
        for (JSONObject p : all("persons")) {
            bus.put(new JSONObject().put("physicalid", "person." + p.getString("name")).put("type", "Person")
                    .put("name", p.getString("name")).put("revision", "-").put("current", p.optString("state"))
                    .put("attributes", new JSONObject().put("First Name", p.optString("firstName"))
                            .put("Last Name", p.optString("lastName"))));
        }
        for (JSONObject p : all("projects")) {
            bus.put(new JSONObject().put("physicalid", "project." + p.getString("name")).put("type", "PnOProject")
                    .put("name", p.getString("name")).put("revision", "-").put("current", p.optString("maturity"))
                    .put("attributes", new JSONObject().put("Title", p.optString("Title"))
                            .put("PnO Visibility", p.optString("visibility"))));
        }
    }

    public synchronized String snapshot() {
        return root.toString();
    }

    public synchronized void restore(String snapshot) {
        root = new JSONObject(snapshot);
    }

    /** The records of one kind: persons, organizations, projects, roles, types, businessObjects, connections, modules, expressions, commands. */
    public List<JSONObject> all(String kind) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = root.optJSONArray(kind);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The record of that kind whose field key holds value, or null. */
    public JSONObject find(String kind, String key, String value) {
        for (JSONObject record : all(kind)) {
            if (record.optString(key).equals(value)) {
                return record;
            }
        }
        return null;
    }

    public JSONObject person(String name) {
        return find("persons", "name", name);
    }

    public JSONObject organization(String name) {
        return find("organizations", "name", name);
    }

    public JSONObject project(String name) {
        return find("projects", "name", name);
    }

    public JSONObject role(String name) {
        return find("roles", "name", name);
    }

    public JSONObject type(String name) {
        return find("types", "name", name);
    }

    public JSONObject expression(String name) {
        return find("expressions", "name", name);
    }

    public JSONObject command(String name) {
        return find("commands", "name", name);
    }

    /** A business object, or a member (cid:...), by its physicalid. */
    public JSONObject bus(String id) {
        return find("businessObjects", "physicalid", id);
    }

    public JSONObject connection(String id) {
        return find("connections", "id", id);
    }

    public JSONObject module(String uuid) {
        return find("modules", "uuid", uuid);
    }

    /** A branch of a module, by its uuid; its record names its module under "module". */
    public JSONObject branch(String uuid) {
        for (JSONObject module : all("modules")) {
            JSONArray branches = module.getJSONArray("branches");
            for (int i = 0; i < branches.length(); i++) {
                JSONObject branch = branches.getJSONObject(i);
                if (branch.optString("uuid").equals(uuid)) {
                    return branch.put("module", module.getString("uuid"));
                }
            }
        }
        return null;
    }

    /** The admin name that a symbolic name stands for, or the symbolic name itself. */
    public String schemaProperty(String symbolic) {
        JSONObject properties = root.optJSONObject("schemaProperties");
        return properties == null ? symbolic : properties.optString(symbolic, symbolic);
    }

    public boolean isKindOf(String type, String parent) {
        for (String t = type; t != null && !t.isEmpty(); t = type(t) == null ? null : type(t).optString("parent")) {
            if (t.equals(parent)) {
                return true;
            }
        }
        return false;
    }

    /** Marks a record as changed: its cestamp takes a new value. */
    public synchronized void touch(JSONObject record) {
        record.put("cestamp", String.valueOf(System.currentTimeMillis()) + "." + (++stamp));
    }

    /** A selectable's values joined with ",", empty when the selectable is unknown. */
    public String select(JSONObject record, String select) {
        return String.join(",", selectList(record, select));
    }

    /** A selectable's values on a record (business object, member, connection, person, role, ...). */
    public List<String> selectList(JSONObject record, String select) {
        List<String> values = new ArrayList<>();
        if (record == null || select == null) {
            return values;
        }
        String sel = select.trim();
        if (sel.endsWith("].value")) {
            sel = sel.substring(0, sel.length() - ".value".length());
        }
        int dot = sel.indexOf('.');
        String head = dot < 0 ? sel : sel.substring(0, dot);
        if (dot > 0 && head.startsWith("branch[") && record.has("branches")) {
            JSONArray branches = record.getJSONArray("branches");
            for (int i = 0; i < branches.length(); i++) {
                if (head.equals("branch[" + branches.getJSONObject(i).optString("name") + "]")) {
                    return selectList(branches.getJSONObject(i), sel.substring(dot + 1));
                }
            }
            return values;
        }
        if (dot > 0 && !head.contains("[")) {
            String rest = sel.substring(dot + 1);
            switch (head) {
                case "branch":
                    return selectList(branch(record.optString("branch")), rest);
                case "project":
                    return selectList(project(record.optString("project")), rest);
                case "organization":
                    return selectList(organization(record.optString("organization")), rest);
                default:
                    return values;
            }
        }
        Object value;
        if (sel.startsWith("attribute[") && sel.endsWith("]")) {
            JSONObject attributes = record.optJSONObject("attributes");
            value = attributes == null ? null : attributes.opt(sel.substring(10, sel.length() - 1));
        } else if (sel.startsWith("property[") && sel.endsWith("]")) {
            value = record.opt(sel.substring(9, sel.length() - 1));
        } else if (sel.startsWith("assignment[") && sel.endsWith("]")) {
            boolean held = false;
            for (String assignment : selectList(record, "assignments")) {
                held |= like(assignment, sel.substring(11, sel.length() - 1));
            }
            value = held ? "TRUE" : "FALSE";
        } else if (sel.equals("branch")) {
            JSONObject branch = branch(record.optString("branch"));
            value = branch == null ? null : branch.opt("name");
        } else if (sel.equals("module")) {
            JSONObject branch = branch(record.optString("branch"));
            value = branch == null ? null : branch.opt("module");
        } else {
            switch (sel) {
                case "type[connection]":
                    sel = "type";
                    break;
                case "name[connection]":
                    sel = "name";
                    break;
                case "derived":
                    sel = "parent";
                    break;
                case "user":
                    sel = "users";
                    break;
                case "assignment":
                    sel = "assignments";
                    break;
                case "id":
                case "physicalid":
                    sel = record.has("physicalid") ? "physicalid" : "id";
                    break;
                default:
                    break;
            }
            value = record.opt(sel);
        }
        if (value instanceof JSONArray) {
            for (Object item : (JSONArray) value) {
                values.add(String.valueOf(item));
            }
        } else if (value != null && !(value instanceof JSONObject)) {
            values.add(String.valueOf(value));
        }
        return values;
    }

    /** The ~~ match of a where clause: case-insensitive, with the wildcards * and ?. */
    public static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Whether a record meets a where clause: SELECT ~~ 'pattern' terms joined by &&, || and parentheses. */
    public boolean matches(JSONObject record, String where) {
        if (where == null || where.trim().isEmpty()) {
            return true;
        }
        int[] pos = {0};
        boolean result = or(record, where, pos);
        if (pos[0] < where.length()) {
            throw new IllegalArgumentException("Bad where clause: " + where);
        }
        return result;
    }

    private boolean or(JSONObject record, String where, int[] pos) {
        boolean result = and(record, where, pos);
        while (skip(where, pos, "||")) {
            result |= and(record, where, pos);
        }
        return result;
    }

    private boolean and(JSONObject record, String where, int[] pos) {
        boolean result = term(record, where, pos);
        while (skip(where, pos, "&&")) {
            result &= term(record, where, pos);
        }
        return result;
    }

    /**
     * Each plain term must use ~~ with a single-quoted pattern. The platform's where clauses also
     * accept other operators such as == and !=, which this parser does not recognize.
     */
    private boolean term(JSONObject record, String where, int[] pos) {
        if (skip(where, pos, "(")) {
            boolean result = or(record, where, pos);
            if (!skip(where, pos, ")")) {
                throw new IllegalArgumentException("Missing ) in where clause: " + where);
            }
            return result;
        }
        int op = where.indexOf("~~", pos[0]);
        int open = where.indexOf('\'', op);
        int close = where.indexOf('\'', open + 1);
        if (op < 0 || open < 0 || close < 0) {
            throw new IllegalArgumentException("Bad where clause: " + where);
        }
        String select = where.substring(pos[0], op).trim();
        String pattern = where.substring(open + 1, close);
        pos[0] = close + 1;
        for (String value : selectList(record, select)) {
            if (like(value, pattern)) {
                return true;
            }
        }
        return like("", pattern);
    }

    private static boolean skip(String where, int[] pos, String token) {
        while (pos[0] < where.length() && Character.isWhitespace(where.charAt(pos[0]))) {
            pos[0]++;
        }
        if (where.startsWith(token, pos[0])) {
            pos[0] += token.length();
            return true;
        }
        return false;
    }
}

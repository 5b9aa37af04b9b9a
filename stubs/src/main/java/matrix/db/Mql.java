// Stand-in for the platform: the MQL command kernel, for the command shapes that the project sends.
// $N takes the N-th argument. Unknown commands, admin objects and objects are errors.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import matrix.util.MatrixException;

/**
 * Answers MQL command strings from the StandinDb records, with every public entry point holding
 * one class-wide lock. words splits a command on whitespace and semicolons and puts the N-th
 * argument, counted from 1, in place of each $N; run then picks print, list, modify, temp query or
 * trace by the first word. record maps the kind word to a StandinDb lookup, and existing turns a
 * miss into an error. list gives back the name when that record exists and "" otherwise. For a
 * bus, connection or branch, modify checks the reservation and every field-value pair before it
 * writes any of them.
 */
public final class Mql {
    private Mql() {
    }

    /** Runs a command and returns its output. */
    public static synchronized String run(Context context, String command, String... args) throws MatrixException {
        List<String> words = words(command, args);
        if (words.size() < 2) {
            throw error("Unknown command: " + command);
        }
        String verb = words.get(0);
        String kind = words.get(1);
        switch (verb) {
            case "print":
                return print(kind, words);
            case "list":
                return words.size() > 2 && record(kind, words.get(2)) != null ? words.get(2) : "";
            case "mod":
            case "modify":
                return modify(context, kind, words);
            case "temp":
                return tempQuery(words);
            case "trace":
                return "";
            default:
                throw error("Unknown command: " + command);
        }
    }

    /** The selects of a 'print KIND NAME' command, keyed by select, as execWithBind answers. */
    public static synchronized Map<String, String> print(String command, List<String> args, List<String> selects)
            throws MatrixException {
        List<String> words = words(command, args.toArray(new String[0]));
        JSONObject record = existing(words.get(1), words.size() > 2 ? words.get(2) : "");
        Map<String, String> map = new LinkedHashMap<>();
        for (String select : selects) {
            map.put(select, StandinDb.get().select(record, select));
        }
        return map;
    }

    /** Splits a command into words, then puts argument N in place of each $N. */
    private static List<String> words(String command, String... args) throws MatrixException {
        List<String> words = new ArrayList<>(List.of(command.trim().split("[\\s;]+")));
        for (int i = 0; i < words.size(); i++) {
            String w = words.get(i);
            if (w.matches("\\$\\d+")) {
                int n = Integer.parseInt(w.substring(1));
                if (args == null || n > args.length) {
                    throw error("Missing argument " + w + " in: " + command);
                }
                words.set(i, args[n - 1]);
            }
        }
        return words;
    }

    /** The record that a command names: bus, connection, branch, person, role, expression, command, type, module. */
    private static JSONObject record(String kind, String name) throws MatrixException {
        StandinDb db = StandinDb.get();
        switch (kind) {
            case "bus":
                return db.bus(name);
            case "connection":
                return db.connection(name);
            case "branch":
                return db.branch(name);
            case "person":
                return db.person(name);
            case "role":
                return db.role(name);
            case "expr":
            case "expression":
                return db.expression(name);
            case "command":
                return db.command(name);
            case "type":
                return db.type(name);
            case "module":
                return db.module(name);
            default:
                throw error("Unknown admin type or object kind: " + kind);
        }
    }

    private static JSONObject existing(String kind, String name) throws MatrixException {
        JSONObject record = record(kind, name);
        if (record == null) {
            throw error(kind + " '" + name + "' does not exist");
        }
        return record;
    }

    /** print KIND NAME [select S...] [dump [SEPARATOR]] */
    private static String print(String kind, List<String> words) throws MatrixException {
        JSONObject record = existing(kind, words.size() > 2 ? words.get(2) : "");
        List<String> selects = new ArrayList<>();
        int i = 3;
        if (i < words.size() && words.get(i).equals("select")) {
            for (i++; i < words.size() && !words.get(i).equals("dump"); i++) {
                selects.add(words.get(i));
            }
        }
        if (i < words.size()) {
            String separator = i + 1 < words.size() ? words.get(i + 1) : ",";
            List<String> values = new ArrayList<>();
            for (String select : selects) {
                values.addAll(StandinDb.get().selectList(record, select));
            }
            return String.join(separator, values);
        }
        return listing(record, selects);
    }

    /** The non-dump form of a business object: a header line, then '    select = value' lines. */
    private static String listing(JSONObject record, List<String> selects) {
        StringBuilder out = new StringBuilder("business object  ").append(record.optString("type")).append(' ')
                .append(record.optString("name")).append(' ').append(record.optString("revision"));
        for (String select : selects) {
            for (String value : StandinDb.get().selectList(record, select)) {
                out.append("\n    ").append(select).append(" = ").append(value);
            }
        }
        return out.append('\n').toString();
    }

    /** temp query bus TYPE NAME REVISION [select S...] */
    private static String tempQuery(List<String> words) throws MatrixException {
        if (words.size() < 6 || !words.get(1).equals("query") || !words.get(2).equals("bus")) {
            throw error("Unknown command: " + String.join(" ", words));
        }
        int select = words.indexOf("select");
        List<String> selects = select < 0 ? new ArrayList<>() : words.subList(select + 1, words.size());
        StringBuilder out = new StringBuilder();
        for (JSONObject bus : StandinDb.get().all("businessObjects")) {
            if (StandinDb.like(bus.optString("type"), words.get(3)) && StandinDb.like(bus.optString("name"), words.get(4))
                    && StandinDb.like(bus.optString("revision"), words.get(5))) {
                out.append(listing(bus, selects));
            }
        }
        return out.toString();
    }

    private static String modify(Context context, String kind, List<String> words) throws MatrixException {
        StandinDb db = StandinDb.get();
        JSONObject record = existing(kind, words.size() > 2 ? words.get(2) : "");
        List<String> rest = words.subList(3, words.size());
        if (kind.equals("expr") || kind.equals("expression")) {
            if (rest.size() != 2 || !rest.get(0).equals("value")) {
                throw error("Unknown command: " + String.join(" ", words));
            }
            record.put("value", rest.get(1));
            return "";
        }
        if (kind.equals("command")) {
            if (rest.equals(List.of("remove", "user", "all"))) {
                record.put("users", new JSONArray());
            } else if (rest.size() == 3 && rest.get(0).equals("add") && rest.get(1).equals("user")) {
                if (db.role(rest.get(2)) == null && db.person(rest.get(2)) == null) {
                    throw error("user '" + rest.get(2) + "' does not exist");
                }
                record.append("users", rest.get(2));
            } else {
                throw error("Unknown command: " + String.join(" ", words));
            }
            return "";
        }
        if (!kind.equals("bus") && !kind.equals("connection") && !kind.equals("branch")) {
            throw error("Cannot modify a " + kind);
        }
        String reservedBy = record.optString("reservedby");
        if ("TRUE".equalsIgnoreCase(record.optString("reserved")) && !reservedBy.isEmpty()
                && !reservedBy.equals(context.getUser())) {
            throw error(kind + " '" + words.get(2) + "' is reserved by " + reservedBy);
        }
        if (rest.size() == 5 && rest.get(0).equals("add") && rest.get(1).equals("history") && rest.get(3).equals("comment")) {
            record.append("history", new JSONObject().put("event", rest.get(2)).put("user", context.getUser())
                    .put("comment", rest.get(4)));
            db.touch(record);
            return "";
        }
        if (rest.isEmpty() || rest.size() % 2 != 0) {
            throw error("Unknown command: " + String.join(" ", words));
        }
        for (int i = 0; i < rest.size(); i += 2) {
            String field = rest.get(i);
            String value = rest.get(i + 1);
            JSONObject target = field.equals("owner") ? db.person(value)
                    : field.equals("organization") ? db.organization(value)
                    : field.equals("project") ? db.project(value) : null;
            if (!field.equals("owner") && !field.equals("organization") && !field.equals("project")) {
                throw error("Unknown field '" + field + "' in: " + String.join(" ", words));
            }
            if (target == null) {
                throw error(field + " '" + value + "' does not exist");
            }
        }
        for (int i = 0; i < rest.size(); i += 2) {
            record.put(rest.get(i), rest.get(i + 1));
        }
        db.touch(record);
        return "";
    }

    private static MatrixException error(String message) {
        return new MatrixException("Error: " + message);
    }
}

// Backend stand-in (LeanCloud storage): the in-memory object store of the loopback server, with its query rules.
package stubs.leancloud;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/** Objects by class name and objectId, kept in the encoding the SDK sends (pointers, dates and files as __type maps). */
public class Store {

    private final Map<String, Map<String, Map<String, Object>>> classes = new LinkedHashMap<>();

    public static String now() {
        return iso(new Date());
    }

    public static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    public static Map<String, Object> pointer(String className, String objectId) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("__type", "Pointer");
        p.put("className", className);
        p.put("objectId", objectId);
        return p;
    }

    static Map<String, Object> map(Object o) {
        @SuppressWarnings("unchecked") Map<String, Object> m = o instanceof Map ? (Map<String, Object>) o : null;
        return m;
    }

    private Map<String, Map<String, Object>> table(String className) {
        return classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    public synchronized Map<String, Object> get(String className, String objectId) {
        return objectId == null ? null : table(className).get(objectId);
    }

    /** Stores a new object from a request body (operations applied) and returns the stored object. */
    public synchronized Map<String, Object> create(String className, Map<String, Object> body) {
        Map<String, Object> obj = new LinkedHashMap<>();
        String id = body != null && body.get("objectId") instanceof String ? (String) body.get("objectId")
                : UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        obj.put("objectId", id);
        String created = body != null && body.get("createdAt") instanceof String ? (String) body.get("createdAt") : now();
        obj.put("createdAt", created);
        obj.put("updatedAt", created);
        apply(obj, body);
        table(className).put(id, obj);
        return obj;
    }

    /** Applies a request body to a stored object; null when there is no such object. */
    public synchronized Map<String, Object> update(String className, String objectId, Map<String, Object> body) {
        Map<String, Object> obj = get(className, objectId);
        if (obj == null) {
            return null;
        }
        apply(obj, body);
        obj.put("updatedAt", now());
        return obj;
    }

    public synchronized boolean delete(String className, String objectId) {
        return table(className).remove(objectId) != null;
    }

    @SuppressWarnings("unchecked")
    private void apply(Map<String, Object> obj, Map<String, Object> body) {
        if (body == null) {
            return;
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String key = e.getKey();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt") || key.startsWith("__")
                    || key.equals("_ignoreHooks")) {
                continue;
            }
            applyOne(obj, key, e.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    private void applyOne(Map<String, Object> obj, String key, Object value) {
        Map<String, Object> op = map(value);
        if (op == null || !op.containsKey("__op")) {
            obj.put(key, value);
            return;
        }
        String name = String.valueOf(op.get("__op"));
        Object old = obj.get(key);
        List<Object> list = old instanceof List ? new ArrayList<>((List<Object>) old) : new ArrayList<>();
        Collection<Object> objects = op.get("objects") instanceof Collection ? (Collection<Object>) op.get("objects") : new ArrayList<>();
        switch (name) {
            case "Delete":
                obj.remove(key);
                break;
            case "Increment":
            case "Decrement": {
                double amount = op.get("amount") instanceof Number ? ((Number) op.get("amount")).doubleValue() : 1;
                double base = old instanceof Number ? ((Number) old).doubleValue() : 0;
                double sum = name.equals("Increment") ? base + amount : base - amount;
                obj.put(key, sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum);
                break;
            }
            case "Add":
                list.addAll(objects);
                obj.put(key, list);
                break;
            case "AddUnique":
                for (Object o : objects) {
                    if (list.stream().noneMatch(x -> same(x, o))) {
                        list.add(o);
                    }
                }
                obj.put(key, list);
                break;
            case "Remove":
                list.removeIf(x -> objects.stream().anyMatch(o -> same(x, o)));
                obj.put(key, list);
                break;
            case "Batch":
                for (Object sub : (List<Object>) op.get("ops")) {
                    applyOne(obj, key, sub);
                }
                break;
            default: // AddRelation / RemoveRelation: relations are not kept
                break;
        }
    }

    // ---- queries ----

    /** The objects of a class that match a where map, ordered ("-a,b"), then skipped and limited (limit < 0: all). */
    public synchronized List<Map<String, Object>> find(String className, Map<String, Object> where, String order, int skip, int limit) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> obj : table(className).values()) {
            if (matches(obj, where)) {
                out.add(obj);
            }
        }
        if (order != null && !order.isEmpty()) {
            Comparator<Map<String, Object>> cmp = null;
            for (String k : order.split(",")) {
                boolean desc = k.startsWith("-");
                String key = desc ? k.substring(1) : k;
                Comparator<Map<String, Object>> c = (a, b) -> compare(a.get(key), b.get(key));
                c = desc ? c.reversed() : c;
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            out.sort(cmp);
        }
        int from = Math.min(Math.max(skip, 0), out.size());
        int to = limit < 0 ? out.size() : Math.min(out.size(), from + limit);
        return new ArrayList<>(out.subList(from, to));
    }

    @SuppressWarnings("unchecked")
    public boolean matches(Map<String, Object> obj, Map<String, Object> where) {
        if (where == null) {
            return true;
        }
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String key = e.getKey();
            Object cond = e.getValue();
            if (key.equals("$or") || key.equals("$and")) {
                boolean or = key.equals("$or");
                boolean any = false;
                boolean all = true;
                for (Object sub : (List<Object>) cond) {
                    boolean m = matches(obj, map(sub));
                    any |= m;
                    all &= m;
                }
                if (or ? !any : !all) {
                    return false;
                }
                continue;
            }
            Object value = obj.get(key);
            Map<String, Object> ops = map(cond);
            if (ops != null && !ops.containsKey("__type") && ops.keySet().stream().allMatch(k -> k.startsWith("$"))) {
                for (Map.Entry<String, Object> op : ops.entrySet()) {
                    if (!test(value, op.getKey(), op.getValue())) {
                        return false;
                    }
                }
            } else if (!equalsOrContains(value, cond)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private boolean test(Object value, String op, Object arg) {
        switch (op) {
            case "$ne":
                return !equalsOrContains(value, arg);
            case "$in":
                return ((List<Object>) arg).stream().anyMatch(a -> equalsOrContains(value, a));
            case "$nin":
                return ((List<Object>) arg).stream().noneMatch(a -> equalsOrContains(value, a));
            case "$gt":
                return value != null && compare(value, arg) > 0;
            case "$lt":
                return value != null && compare(value, arg) < 0;
            // Operators other than $ne, $in, $nin, $gt and $lt (for example $gte, $lte, $exists or
            // $regex) end in an IllegalArgumentException in this stub, whereas the LeanCloud query
            // API serves them.
            default:
                throw new IllegalArgumentException("query operator not served by the stand-in: " + op);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean equalsOrContains(Object value, Object cond) {
        if (value instanceof List && !(cond instanceof List)) {
            return ((List<Object>) value).stream().anyMatch(v -> same(v, cond));
        }
        return same(value, cond);
    }

    /** Equality on the plain form: numbers by value, pointers and objects by objectId, dates by instant. */
    static boolean same(Object a, Object b) {
        Object x = plain(a);
        Object y = plain(b);
        if (x instanceof Number && y instanceof Number) {
            return ((Number) x).doubleValue() == ((Number) y).doubleValue();
        }
        return x == null ? y == null : x.equals(y);
    }

    static Object plain(Object v) {
        Map<String, Object> m = map(v);
        if (m == null) {
            return v;
        }
        Object type = m.get("__type");
        if ("Date".equals(type)) {
            return m.get("iso");
        }
        if (m.containsKey("objectId")) {
            return m.get("objectId");
        }
        return m;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        Object x = plain(a);
        Object y = plain(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (x instanceof Number && y instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        if (x instanceof Comparable && x.getClass() == y.getClass()) {
            return ((Comparable) x).compareTo(y);
        }
        return String.valueOf(x).compareTo(String.valueOf(y));
    }

    // ---- output ----

    /**
     * A copy of a stored object as a query or fetch answers it: private user fields left out and the included
     * pointers ("a" or "a.b") replaced by their objects.
     */
    public synchronized Map<String, Object> output(Map<String, Object> obj, Collection<String> include) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.entrySet()) {
            String k = e.getKey();
            if (k.equals("password") || k.equals("sessionToken") || k.equals("authData")) {
                continue;
            }
            out.put(k, e.getValue());
        }
        if (include != null) {
            for (String path : include) {
                String head = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
                List<String> rest = new ArrayList<>();
                if (path.contains(".")) {
                    rest.add(path.substring(path.indexOf('.') + 1));
                }
                out.put(head, expand(out.get(head), rest));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Object expand(Object v, List<String> include) {
        if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) v) {
                list.add(expand(o, include));
            }
            return list;
        }
        Map<String, Object> p = map(v);
        if (p == null || !"Pointer".equals(p.get("__type"))) {
            return v;
        }
        String cls = (String) p.get("className");
        Map<String, Object> target = get(cls, (String) p.get("objectId"));
        if (target == null) {
            return v;
        }
        Map<String, Object> full = output(target, include);
        full.put("__type", "Pointer");
        full.put("className", cls);
        return full;
    }

    /** An object typed for an RPC answer ("__type":"Object" with its class), its pointers at the given paths included. */
    public synchronized Map<String, Object> typed(String className, Map<String, Object> obj, String... include) {
        Map<String, Object> out = output(obj, java.util.Arrays.asList(include));
        out.put("__type", "Object");
        out.put("className", className);
        return out;
    }
}

// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection: values under dotted paths, nested sections,
// and the root's defaults. As on Paper, get, contains, getBoolean, getStringList and getConfigurationSection fall
// back to the defaults; a call that passes its own default gets that one when the path is not set here.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    /** Values by key; a nested section is a ConfigurationSection. */
    protected final Map<String, Object> values = new LinkedHashMap<>();
    /** The root's defaults, or null. */
    protected ConfigurationSection defaults;
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    public String getCurrentPath() { return path; }

    /** The value set at the path in this section itself, or null. */
    private Object own(String path) {
        ConfigurationSection s = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(s.values.get(keys[i]) instanceof ConfigurationSection next)) return null;
            s = next;
        }
        return s.values.get(keys[keys.length - 1]);
    }

    public Object get(String path) {
        ConfigurationSection d = root.defaults;
        return get(path, d == null ? null : d.own(this.path.isEmpty() ? path : this.path + "." + path));
    }

    public Object get(String path, Object def) {
        Object v = own(path);
        return v != null ? v : def;
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public boolean getBoolean(String path) {
        // A set value that is not a boolean gives false in this stub; Paper falls back to the
        // default's boolean.
        return get(path) instanceof Boolean b && b;
    }

    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Any non-null element becomes text in this stub; Paper keeps only strings and
            // primitive wrappers.
            for (Object o : list) if (o != null) out.add(o.toString());
        }
        return out;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /** The keys set here; deep adds the paths inside nested sections. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    /** Sets the value, making the sections on the way; null removes it. A map becomes a section. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) values.remove(path);
            else fill(Map.of(path, value));
            return;
        }
        String key = path.substring(0, dot);
        Object next = values.get(key);
        if (!(next instanceof ConfigurationSection)) {
            if (value == null) return;
            next = new ConfigurationSection(this, key);
            values.put(key, next);
        }
        ((ConfigurationSection) next).set(path.substring(dot + 1), value);
    }

    /** Puts the map's entries here as they are, keys with dots too; nested maps become sections. */
    protected void fill(Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m) {
                ConfigurationSection s = new ConfigurationSection(this, key);
                s.fill(m);
                values.put(key, s);
            } else if (e.getValue() != null) {
                values.put(key, e.getValue());
            }
        }
    }

    /** This section as plain maps; with defaults, the keys missing here are added from them. */
    protected Map<String, Object> toMap(ConfigurationSection defaults) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object d = defaults == null ? null : defaults.values.get(e.getKey());
            out.put(e.getKey(), e.getValue() instanceof ConfigurationSection s
                    ? s.toMap(d instanceof ConfigurationSection ds ? ds : null) : e.getValue());
        }
        if (defaults != null) {
            for (Map.Entry<String, Object> e : defaults.values.entrySet()) {
                out.putIfAbsent(e.getKey(), e.getValue() instanceof ConfigurationSection s ? s.toMap(null) : e.getValue());
            }
        }
        return out;
    }
}

// Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta: what plugin.yml on the classpath says.
package io.papermc.paper.plugin.configuration;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public final class PluginMeta {

    private final Map<String, Object> yml;

    private PluginMeta(Map<String, Object> yml) {
        this.yml = yml;
    }

    /** Reads plugin.yml as the server does, straight from the jar: permission names hold dots. */
    public static PluginMeta read(ClassLoader loader) throws IOException {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IOException("no plugin.yml on the classpath");
            return new PluginMeta(new Yaml().load(in));
        }
    }

    public String getName() { return (String) yml.get("name"); }

    public String getVersion() { return String.valueOf(yml.get("version")); }

    public String getMainClass() { return (String) yml.get("main"); }

    public Set<String> commands() { return section("commands").keySet(); }

    /**
     * Whether plugin.yml's default for the permission grants it: true, false, op or not op. An
     * undeclared permission goes to ops only, as on Paper.
     */
    public boolean permits(String permission, boolean op) {
        Object perm = section("permissions").get(permission);
        Object def = perm instanceof Map<?, ?> m ? m.get("default") : null;
        return switch (String.valueOf(def).toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String key) {
        Object v = yml.get(key);
        return v instanceof Map<?, ?> m ? (Map<String, Object>) m : Map.of();
    }
}

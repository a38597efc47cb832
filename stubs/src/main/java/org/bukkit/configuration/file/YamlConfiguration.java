// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration, on SnakeYAML: loads and saves YAML files,
// with defaults that copyDefaults writes out on save.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    /** What options() hands out: whether save writes the defaults missing from the file. */
    public final class Options {
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    private boolean copyDefaults;

    public Options options() { return new Options(); }

    public void setDefaults(YamlConfiguration defaults) { this.defaults = defaults; }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        reader.transferTo(text);
        loadFromString(text.toString());
    }

    /** Replaces the values with those of the text; text that is not a YAML mapping is refused. */
    public void loadFromString(String text) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(text);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage(), e);
        }
        if (data != null && !(data instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        values.clear();
        if (data != null) fill((Map<?, ?>) data);
    }

    public String saveToString() {
        Map<String, Object> map = toMap(copyDefaults ? defaults : null);
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Comments and any header of the loaded text are lost on save, while Paper's
        // YamlConfiguration by default parses comments and writes them back.
        return new Yaml(new Representer(options), options).dump(map);
    }

    public void save(File file) throws IOException {
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}

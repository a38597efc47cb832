// Stand-in for Paper's org.bukkit.configuration.InvalidConfigurationException: the text is not valid YAML.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}

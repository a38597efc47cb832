// Stand-in for Paper's org.bukkit.attribute.Attribute.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH
}

// Stand-in for Paper's org.bukkit.attribute.AttributeInstance: an attribute's value on one entity.
package org.bukkit.attribute;

public interface AttributeInstance {

    double getValue();
}

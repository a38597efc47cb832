// Stand-in for Paper's org.bukkit.persistence.PersistentDataType: names how a stored value is kept.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>() {};
}

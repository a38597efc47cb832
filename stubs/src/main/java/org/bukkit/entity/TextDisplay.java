// Stand-in for Paper's org.bukkit.entity.TextDisplay: holds its text and prints each new one. How a client
// would draw it (billboard, background, shadow, transformation) is no renderer's business here: those setters keep nothing.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.util.Transformation;

public final class TextDisplay extends Display {

    public enum TextAlignment { CENTER, LEFT, RIGHT }

    private Component text = Component.empty();

    public TextDisplay(Location location) {
        super(EntityType.TEXT_DISPLAY, location);
    }

    public Component text() { return text; }

    public void text(Component text) {
        // Paper prints nothing on a text change; this stub echoes every one.
        this.text = text;
        System.out.println("bar #" + getEntityId() + (vehicle == null ? "" : " on #" + vehicle.getEntityId())
                + ": " + Server.text(text));
    }

    public void setBillboard(Billboard billboard) {}

    public void setSeeThrough(boolean seeThrough) {}

    public void setShadowed(boolean shadowed) {}

    public void setDefaultBackground(boolean defaultBackground) {}

    public void setBackgroundColor(Color color) {}

    public void setAlignment(TextAlignment alignment) {}

    public void setViewRange(float range) {}

    public void setTransformation(Transformation transformation) {}
}

package com.galrerio.healthbars;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** Player-facing text, loaded from {@code messages.yml}. Everything is MiniMessage. */
public final class Messages {

    private static final MiniMessage MINI = MiniMessage.miniMessage();
    private final ConfigFile file;

    private YamlConfiguration yaml = new YamlConfiguration();
    private TagResolver prefix = TagResolver.empty();

    public Messages(JavaPlugin plugin) {
        this.file = new ConfigFile(plugin, "messages.yml");
    }

    public void load() {
        yaml = file.load();
        prefix = Placeholder.parsed("prefix", yaml.getString("prefix", ""));
    }

    public boolean usingDefaults() {
        return file.usingDefaults();
    }

    public String raw(String key) {
        return yaml.getString(key, "<red>Missing message: " + key);
    }

    /** The message as a component, with {@code <prefix>} and any given tags resolved. */
    public Component get(String key, TagResolver... placeholders) {
        return MINI.deserialize(raw(key), TagResolver.resolver(prefix, TagResolver.resolver(placeholders)));
    }

    /**
     * The same message without italics, for item names and lore, which the game would
     * otherwise show in italics.
     */
    public Component item(String key, TagResolver... placeholders) {
        return get(key, placeholders).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    public void send(Audience audience, String key, TagResolver... placeholders) {
        Component c = get(key, placeholders);
        if (!PLAIN.serialize(c).isEmpty()) audience.sendMessage(c);
    }

    public void actionBar(Audience audience, String key, TagResolver... placeholders) {
        audience.sendActionBar(get(key, placeholders));
    }

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    /** Parses a MiniMessage string into a component. Used for config formats. */
    public static Component parse(String mini) {
        return MINI.deserialize(mini == null ? "" : mini);
    }

    /** {@link #parse} with the same italics fix as {@link #item}, for things that end up on an item. */
    public static Component parseItem(String mini) {
        return parse(mini).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }

    public static String plain(Component c) {
        return PLAIN.serialize(c);
    }
}

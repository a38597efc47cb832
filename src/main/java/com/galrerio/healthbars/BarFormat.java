/*
 * Turns a mob's health and max health into MiniMessage text for health bars. share clamps the
 * health ratio to 0..1, and percent, fullCells and the bar markup are derived from it; number
 * formats the raw figures. template picks a layout line from the settings' style. tags binds every
 * placeholder for one mob, and render deserializes a template with them. The only shared state is
 * one MiniMessage instance.
 */
package com.galrerio.healthbars;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/** Formatting math for floating health bars. No Bukkit dependency. */
public final class BarFormat {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private BarFormat() {}

    public static double share(double health, double max) {
        // A non-positive max returns 0 instead of dividing by it; otherwise 15 of 20 gives 0.75,
        // and 25 of 20 clamps to 1.
        if (max <= 0) return 0;
        return Math.max(0, Math.min(1, health / max));
    }

    /** Format a health figure. decimals<=0 shows whole numbers, never a bare "0" from a live mob. */
    public static String number(double value, int decimals) {
        if (decimals <= 0) {
            // Subtracting 1e-9 stops tiny floating-point excess from rounding up a whole figure:
            // 5.0000000001 gives ceil(4.9999999991) = 5, while 4.2 still gives 5.
            long v = (long) Math.ceil(value - 1e-9);
            // Only a positive value at or below 1e-9 reaches 0 here, and it is shown as 1.
            if (value > 0 && v == 0) v = 1;
            return String.valueOf(Math.max(0, v));
        }
        // Negative input prints as zero at the chosen scale, and halves round up, so 7.25 with 1
        // decimal gives "7.3".
        return BigDecimal.valueOf(Math.max(0, value))
                .setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    public static int percent(double health, double max) {
        int p = (int) Math.round(share(health, max) * 100);
        // A live mob at 0.4% would round to 0, so it is reported as 1.
        return health > 0 && p == 0 ? 1 : p;
    }

    /** High color above 60%, mid color above 30%, low color otherwise. */
    public static String colorFor(Settings s, double share) {
        // The bounds are strict: exactly 0.6 takes the mid color, and exactly 0.3 takes the low
        // color.
        return share > 0.6 ? s.highColor : share > 0.3 ? s.midColor : s.lowColor;
    }

    public static int fullCells(double health, double max, int length) {
        // Cells round to nearest, so 7 of 20 on a length-10 bar gives 3.5, which rounds to 4.
        int full = (int) Math.round(share(health, max) * length);
        if (health > 0 && full == 0) full = 1;
        return Math.min(length, full);
    }

    /** The segmented bar as a MiniMessage fragment. */
    public static String bar(Settings s, double health, double max) {
        int full = fullCells(health, max, s.barLength);
        StringBuilder b = new StringBuilder();
        if (full > 0) {
            b.append('<').append(colorFor(s, share(health, max))).append('>')
             .append(s.barFull.repeat(full))
             .append("</").append(colorFor(s, share(health, max))).append('>');
        }
        // The empty segment fills the remaining cells, so filled plus empty always totals
        // barLength.
        if (full < s.barLength) {
            b.append('<').append(s.emptyColor).append('>')
             .append(s.barEmpty.repeat(s.barLength - full))
             .append("</").append(s.emptyColor).append('>');
        }
        return b.toString();
    }

    /** The full template: an optional name line, then the bar line for the chosen style. */
    public static String template(Settings s) {
        String line = switch (s.style) {
            case "bar" -> "<bar>";
            case "numbers" -> "<hpcolor><health></hpcolor><gray>/<max>";
            case "percent" -> "<hpcolor><percent>%</hpcolor>";
            case "hearts" -> "<red>❤</red> <white><health></white><gray>/<max>";
            case "custom" -> s.customFormat;
            // Any unrecognized style falls back to the bar followed by health/max.
            default -> "<bar> <white><health></white><gray>/<max>";
        };
        return s.showName ? "<white><name></white>\n" + line : line;
    }

    public static TagResolver tags(Settings s, Component name,
                                   double health, double max) {
        double share = share(health, max);
        // fromHexString yields null for text that is not a hex color, and the hpcolor tag then
        // falls back to white.
        TextColor color = TextColor.fromHexString(colorFor(s, share));
        // Health, max and percent are inserted unparsed, so any tags in them stay literal; bar is
        // parsed because it is markup. hearts halves health, uses 1 decimal when decimals is 0,
        // and strips a trailing ".0", so 15 gives "7.5" and 14 gives "7".
        return TagResolver.resolver(
                Placeholder.component("name", name),
                Placeholder.unparsed("health", number(health, s.decimals)),
                Placeholder.unparsed("max", number(max, s.decimals)),
                Placeholder.unparsed("percent", String.valueOf(percent(health, max))),
                Placeholder.unparsed("hearts", number(health / 2, s.decimals == 0 ? 1 : s.decimals)
                        .replaceAll("\\.0$", "")),
                Placeholder.parsed("bar", bar(s, health, max)),
                TagResolver.resolver("hpcolor", Tag.styling(
                        color == null ? TextColor.color(0xFFFFFF) : color)));
    }

    public static Component render(String template, Settings s, Component name,
                                   double health, double max) {
        return MINI.deserialize(template, tags(s, name, health, max));
    }
}

/*
 * Checks the formatting helpers with fixed inputs: how health numbers, percentages and filled
 * cells round, where the colour changes, and what text each display style gives once
 * Messages.plain drops colour.
 */
package com.galrerio.healthbars;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.kyori.adventure.text.Component;

import org.junit.jupiter.api.Test;

class BarFormatTest {

    @Test
    void numbersRoundUpAndALiveMobNeverShowsZero() {
        // Rounding goes up, so 4.1 shows as 5 and 0.2 as 1. Yet 4.0000000001 stays 4, and a
        // negative health clamps to zero with the two decimals asked for.
        assertEquals("5", BarFormat.number(4.1, 0));
        assertEquals("4", BarFormat.number(4.0000000001, 0));
        assertEquals("1", BarFormat.number(0.2, 0));
        assertEquals("0", BarFormat.number(0, 0));
        assertEquals("4.3", BarFormat.number(4.25, 1));
        assertEquals("0.00", BarFormat.number(-3, 2));
    }

    @Test
    void percentAndCellsKeepOneForALiveMob() {
        // A sliver of health still gives 1 percent and one cell, zero gives zero, and health above
        // max caps at 100 and at all 10 cells.
        assertEquals(1, BarFormat.percent(0.01, 20));
        assertEquals(0, BarFormat.percent(0, 20));
        assertEquals(100, BarFormat.percent(30, 20));
        assertEquals(1, BarFormat.fullCells(0.1, 20, 10));
        assertEquals(0, BarFormat.fullCells(0, 20, 10));
        assertEquals(10, BarFormat.fullCells(25, 20, 10));
    }

    @Test
    void colourShiftsAboveSixtyAndThirtyPercent() {
        Settings s = Settings.defaults();
        // The boundaries are strict: 0.61 is high but 0.6 is mid, and 0.31 is mid but 0.3 is low.
        assertEquals(s.highColor, BarFormat.colorFor(s, 0.61));
        assertEquals(s.midColor, BarFormat.colorFor(s, 0.6));
        assertEquals(s.midColor, BarFormat.colorFor(s, 0.31));
        assertEquals(s.lowColor, BarFormat.colorFor(s, 0.3));
        // Half health on a 10-cell bar gives five full cells in the mid colour and five empty
        // ones.
        assertEquals("<#ffff55>|||||</#ffff55><#3a3a3a>|||||</#3a3a3a>", BarFormat.bar(s, 10, 20));
    }

    @Test
    void eachStyleRendersItsTemplate() {
        Settings s = Settings.defaults();
        String[][] expected = {
            {"bar", "|||"}, {"bar-numbers", "||| 7/20"}, {"numbers", "7/20"}, {"percent", "33%"},
            {"hearts", "❤ 7/20"}, {"custom", "Zed ||| 7/20"},
        };
        // With 3 cells and 6.5 of 20 health, every style shows 7 and 33 percent, and the bar reads
        // ||| because colour is dropped.
        s.barLength = 3;
        for (String[] e : expected) {
            s.style = e[0];
            // e[0] names the failing style in the assertion message.
            assertEquals(e[1], Messages.plain(BarFormat.render(BarFormat.template(s), s, Component.text("Zed"), 6.5, 20)), e[0]);
        }
        s.style = "numbers";
        s.showName = true;
        // The custom format applies only under the custom style; with numbers and show-name on,
        // the name sits on its own line above 7/20.
        s.customFormat = "<hearts>";
        assertEquals("Zed\n7/20", Messages.plain(BarFormat.render(BarFormat.template(s), s, Component.text("Zed"), 6.5, 20)));
        s.style = "custom";
        // Here the hearts tag renders 7 health as 3.5.
        assertEquals("Zed\n3.5", Messages.plain(BarFormat.render(BarFormat.template(s), s, Component.text("Zed"), 7, 20)));
    }
}

/*
 * Pins down the rules beneath the jobs, one at a time: Settings parsing with its fallbacks and
 * warnings, how Toggles picks between a player's choice and the default, and who BarManager counts
 * as eligible. It also covers the bar cap, hide-at-full and the command's replies to mistakes.
 * Several tests change the live Settings fields directly and see the next BarManager call follow
 * them.
 */
package com.galrerio.healthbars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.bukkit.entity.EntityType.COW;
import static org.bukkit.entity.EntityType.SKELETON;
import static org.bukkit.entity.EntityType.WARDEN;
import static org.bukkit.entity.EntityType.ZOMBIE;

/** The rules the jobs rest on: config checks, toggles, who gets a bar, the command's answers. */
class RulesTest {

    @TempDir
    File dir;

    /**
     * Collects every message Settings logs; JUnit makes a new instance for each test method, so
     * the list starts empty in each test.
     */
    private final List<String> warnings = new ArrayList<>();

    /**
     * Parses the YAML text into Settings, with a logger that feeds the warnings list and the
     * plugin's entity-type check for mob lists.
     */
    private Settings settings(String yaml) throws Exception {
        Logger logger = Logger.getAnonymousLogger();
        // Parent handlers are off, so warnings reach only the list and not the console.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) { warnings.add(r.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        YamlConfiguration c = new YamlConfiguration();
        c.loadFromString(yaml);
        return Settings.from(c, logger, HealthBarsPlugin::isEntityType);
    }

    @Test
    void badValuesFallBackToTheirDefaultsWithAWarning() throws Exception {
        Settings s = settings("""
                mode: ' ALWAYS '
                show-seconds: 500
                max-bars: lots
                health-decimals: 1.5
                show-name: 'maybe'
                bar: {full: 'ab', empty: '#', high-color: green}
                display: {scale: 9.0, background: '#000'}
                """);
        assertEquals("always", s.mode);
        assertEquals(6, s.showSeconds);
        // Each bad value falls back to its default: 500 is outside 1 to 120, lots is not a number,
        // 1.5 is not whole, and maybe is not a boolean.
        assertEquals(400, s.maxBars);
        assertEquals(0, s.decimals);
        assertFalse(s.showName);
        // A full cell of two characters, ab, falls back to |, while the single character # is kept
        // for the empty cell.
        assertEquals("|", s.barFull);
        assertEquals("#", s.barEmpty);
        assertEquals("#55ff55", s.highColor);
        assertEquals(1.0, s.scale);
        assertEquals(0, s.background);
        // The eight warnings are show-seconds, max-bars, health-decimals, show-name, bar full,
        // high-color, scale and background; mode only loses its padding and case.
        assertEquals(8, warnings.size(), String.join("\n", warnings));
        assertEquals("config.yml: show-seconds must be 1 to 120, got 500. Using 6.", warnings.get(0));
        // An eight-digit hex colour is taken as is, while the three-digit #000 above fell back to
        // 0.
        assertEquals(0x80000000, settings("display: {background: '#80000000'}").background);
    }

    @Test
    void entityTypeListsSkipUnknownNamesAndBossesNeverIncludeWitherOrDragon() throws Exception {
        Settings s = settings("""
                mobs: {only: [minecraft:cow, not_a_mob], exclude: [UNKNOWN]}
                bosses: {types: [WITHER, ENDER_DRAGON, WARDEN]}
                """);
        // The minecraft: prefix is stripped and the name upper-cased; not_a_mob and UNKNOWN are
        // dropped with one warning each.
        assertEquals(Set.of("COW"), s.only);
        assertEquals(Set.of(), s.exclude);
        // WITHER and ENDER_DRAGON drop out of the boss types without a warning, as the count of
        // two shows.
        assertEquals(Set.of("WARDEN"), s.bossTypes);
        assertEquals(2, warnings.size());
    }

    @Test
    void togglesFollowTheDefaultUnlessAPlayerChoseAndSkipBadIds() throws Exception {
        Toggles t = new Toggles(dir, Logger.getAnonymousLogger());
        UUID on = UUID.randomUUID();
        UUID off = UUID.randomUUID();
        YamlConfiguration y = new YamlConfiguration();
        // The bad id in players-off is skipped, and the world entry's name differs in case from
        // the lookup below.
        y.loadFromString("players-off: [not-a-uuid, " + off + "]\nworlds: {Nether: false}\n");
        t.fromYaml(y);
        t.setPlayer(on, true);
        // An explicit choice beats the default passed in; an unknown player gets the default.
        assertTrue(t.enabled(on, false));
        assertFalse(t.enabled(UUID.randomUUID(), false));
        assertFalse(t.enabled(off, true));
        // World lookups ignore case, and a world with no entry gives null.
        assertEquals(false, t.world("NETHER"));
        assertNull(t.world("world"));
        t.flush();
    }

    @Test
    void onlyVisibleLivingMobsOfEnabledKindsAndWorldsAreEligible() throws Exception {
        // World_Nether differs in case from the world's name, yet still disables it, as the nether
        // cow shows.
        TestServer t = TestServer.start(dir, "disabled-worlds: []", "disabled-worlds: [World_Nether]",
                "  enabled: false", "  enabled: true");
        BarManager bars = t.plugin.bars();
        Settings s = t.plugin.settings();
        LivingEntity zombie = t.spawn(ZOMBIE, 1);
        LivingEntity cow = t.spawn(COW, 2);
        LivingEntity warden = t.spawn(WARDEN, 3);
        assertTrue(bars.eligible(zombie) && bars.eligible(cow));
        assertFalse(bars.eligible(t.server.join("Steve", false)));
        assertFalse(bars.eligible(t.world.addEntity(new ArmorStand(new Location(t.world, 0, 64, 0)))));
        // The warden, a boss, is eligible only once bars may show above a boss's head.
        assertFalse(bars.eligible(warden));
        s.bossAboveHead = true;
        assertTrue(bars.eligible(warden));

        LivingEntity nether = LivingEntity.create(COW, new Location(t.server.getWorld("world_nether"), 0, 64, 0));
        assertFalse(bars.eligible(nether.getWorld().addEntity(nether)));
        LivingEntity ghost = t.spawn(SKELETON, 4);
        ghost.addPotionEffect(PotionEffectType.INVISIBILITY);
        assertFalse(bars.eligible(ghost));

        s.hostile = false;
        // hostile and passive gate their kinds separately: the zombie drops out without hostile,
        // the cow without passive.
        assertFalse(bars.eligible(zombie));
        assertTrue(bars.eligible(cow));
        s.hostile = true;
        s.passive = false;
        assertFalse(bars.eligible(cow));
        s.passive = true;
        s.exclude = Set.of("ZOMBIE");
        assertFalse(bars.eligible(zombie));
        // With an only list set, a kind missing from it is refused, while a listed kind stays
        // eligible.
        s.only = Set.of("COW");
        assertFalse(bars.eligible(t.spawn(SKELETON, 5)));
        assertTrue(bars.eligible(cow));
    }

    @Test
    void noMoreBarsThanMaxBars() throws Exception {
        TestServer t = TestServer.start(dir);
        t.plugin.settings().maxBars = 2;
        for (int i = 0; i < 3; i++) t.plugin.bars().show(t.spawn(COW, i));
        assertEquals(2, t.plugin.bars().count());
    }

    @Test
    void hideAtFullHealthDropsTheBarOnceTheMobIsWhole() throws Exception {
        TestServer t = TestServer.start(dir, "hide-at-full-health: false", "hide-at-full-health: true");
        LivingEntity cow = t.spawn(COW, 3);
        // The cow goes down to 8 of 10, then back to 9: still below full, so the bar is refreshed.
        cow.damage(2);
        t.server.tick(1);
        cow.heal(1);
        t.server.tick(1);
        assertEquals("|||||||||| 9/10", TestServer.bar(cow));
        cow.heal(1);
        t.server.tick(1);
        // At 10 of 10 the heal handler removes the bar.
        assertNull(TestServer.bar(cow));

        t.plugin.settings().mode = "always";
        t.server.join("Steve", false);
        LivingEntity hurt = t.spawn(ZOMBIE, 4);
        hurt.damage(1);
        // No tick runs, so the show scheduled by the zombie's damage has not fired; the scan alone
        // skips the cow at full health and draws the hurt zombie's bar.
        t.plugin.bars().scan();
        assertNull(TestServer.bar(cow));
        assertNotNull(TestServer.bar(hurt));
    }

    @Test
    void theCommandAnswersMistakes() throws Exception {
        TestServer t = TestServer.start(dir);
        Player alex = t.server.join("Alex", false);
        // Each mistake gets its own reply: no permission, help for an unknown word, usage for a
        // bad argument, an unknown world, or a player-only command run from the console.
        assertEquals("[HealthBars] You do not have permission to do that.", t.run(alex, "healthbars reload"));
        assertTrue(t.run(alex, "healthbars nonsense").contains("/healthbars toggle"));
        assertEquals("[HealthBars] Usage: /healthbars toggle [on|off]", t.run(alex, "healthbars toggle maybe"));
        assertEquals("[HealthBars] Usage: /healthbars world <world> <on|off>", t.run(t.console, "healthbars world world"));
        assertEquals("[HealthBars] Usage: /healthbars world <world> <on|off>", t.run(t.console, "healthbars world world up"));
        assertEquals("[HealthBars] No world named mars.", t.run(t.console, "healthbars world mars on"));
        assertEquals("[HealthBars] Only players can do that.", t.run(t.console, "healthbars toggle"));
    }
}

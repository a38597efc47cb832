/*
 * Drives the plugin end to end through TestServer: it writes config to a fresh folder, joins
 * players, spawns and hurts mobs, runs ticks and dispatches commands. Bars are then read back as
 * plain text, either from the display riding each mob or from a player's boss bars. Some tests
 * disable the plugin and build a new TestServer on the same folder, to check that what was saved
 * to disk survives a restart.
 */
package com.galrerio.healthbars;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.bukkit.entity.EntityType.COW;
import static org.bukkit.entity.EntityType.WARDEN;
import static org.bukkit.entity.EntityType.ZOMBIE;

/** One test a job, each through the plugin as the stand-in server starts it. */
class JobsTest {

    /**
     * Each test gets a fresh folder, so one test's data.yml or config cannot carry into the next.
     */
    @TempDir
    File dir;

    @Test
    void startWritesTheFilesAnswersAndStopCleansUp() throws Exception {
        // The edit turns the config's indented enabled key on; TestServer.start throws if the
        // bundled config lacks the old text.
        TestServer t = TestServer.start(dir, "  enabled: false", "  enabled: true");
        assertTrue(t.file("messages.yml").isFile());
        assertEquals("[HealthBars] Version 1.0.0", t.run(t.console, "healthbars version"));
        Player steve = t.server.join("Steve", false);
        Player alex = t.server.join("Alex", false);
        LivingEntity cow = t.spawn(COW, 3);
        // The warden is never hurt here and stands near both players at x=0, yet Steve, still
        // enabled, ends up with one boss bar.
        t.spawn(WARDEN, 5);
        cow.damage(1);
        // Alex switches off before any tick runs; the choice is checked on disk after shutdown.
        t.run(alex, "healthbars toggle off");
        t.server.tick(10);
        assertNotNull(TestServer.bar(cow));
        assertEquals(1, steve.activeBossBars().size());

        // Disabling removes every text display from the world and Steve's boss bar, and writes
        // Alex's toggle to data.yml.
        t.server.disablePlugin();
        assertTrue(t.world.getEntities().stream().noneMatch(e -> e instanceof TextDisplay));
        assertTrue(steve.activeBossBars().isEmpty());
        assertTrue(t.read("data.yml").contains(alex.getUniqueId().toString()));
    }

    @Test
    void aHurtMobShowsItsHealthAfterTheHitRefreshesOnHealAndExpires() throws Exception {
        // The bar's lifetime is cut from 6 seconds to 1 so that its expiry can be seen.
        TestServer t = TestServer.start(dir, "show-seconds: 6", "show-seconds: 1");
        LivingEntity cow = t.spawn(COW, 3);
        // A cow has 10 health, so 4 damage leaves 6; the bar shows the health after the hit
        // because the show runs a tick after the event.
        cow.damage(4);
        t.server.tick(1);
        assertEquals("|||||||||| 6/10", TestServer.bar(cow));
        cow.heal(2);
        t.server.tick(1);
        // Healing 2 refreshes the same bar to 8 of 10.
        assertEquals("|||||||||| 8/10", TestServer.bar(cow));
        // Each tick lasts at least 50 ms, so 30 ticks take about 1.5 seconds or more, past the one
        // second the bar lasts.
        t.server.tick(30);
        assertNull(TestServer.bar(cow));
    }

    @Test
    void alwaysModeShowsBarsNearAnEnabledPlayerOnly() throws Exception {
        // In always mode, bars appear without damage, but only near an enabled player: Steve at
        // x=0 gets the zombie at 10 but not the cow at 100.
        TestServer t = TestServer.start(dir, "mode: on-damage", "mode: always");
        Player steve = t.server.join("Steve", false);
        LivingEntity near = t.spawn(ZOMBIE, 10);
        LivingEntity far = t.spawn(COW, 100);
        t.server.tick(5);
        assertEquals("|||||||||| 20/20", TestServer.bar(near));
        assertNull(TestServer.bar(far));

        // After Steve moves beside the cow, the bars follow within 20 ticks, and the zombie, now
        // 90 blocks away, loses its bar.
        steve.teleport(new Location(t.world, 100, 64, 0));
        t.server.tick(20);
        assertNull(TestServer.bar(near));
        assertNotNull(TestServer.bar(far));
    }

    @Test
    void aBossNearAPlayerGetsABossBarUntilThePlayerTogglesOff() throws Exception {
        TestServer t = TestServer.start(dir, "  enabled: false", "  enabled: true");
        Player steve = t.server.join("Steve", false);
        LivingEntity warden = t.spawn(WARDEN, 10);
        // 100 damage leaves the warden at 400 of 500, so the boss bar's progress is 400/500 = 0.8.
        warden.damage(100);
        t.server.tick(10);
        BossBar bar = steve.activeBossBars().iterator().next();
        assertEquals("entity.minecraft.warden 400/500", Messages.plain(bar.name()));
        assertEquals(0.8f, bar.progress());
        // With the bundled settings, a boss gets no display above its head.
        assertNull(TestServer.bar(warden));

        // A bare toggle flips Steve to off, and his boss bar goes at once, without a tick.
        t.run(steve, "healthbars toggle");
        assertTrue(steve.activeBossBars().isEmpty());
        t.server.disablePlugin();
    }

    @Test
    void helpVersionAndStatus() throws Exception {
        TestServer t = TestServer.start(dir);
        Player op = t.server.join("Op", true);
        Player alex = t.server.join("Alex", false);
        String help = t.run(alex, "healthbars");
        // Alex is not an op, so the help hides reload from Alex but shows it to the op.
        assertTrue(help.contains("/healthbars toggle") && !help.contains("/healthbars reload"));
        assertTrue(t.run(op, "healthbars help").contains("/healthbars reload"));
        assertEquals("[HealthBars] Version 1.0.0", t.run(alex, "healthbars version"));
        t.spawn(COW, 3).damage(1);
        t.server.tick(1);
        t.run(op, "healthbars world world_nether off");
        // The count is the one cow bar drawn after the tick; world_nether is listed once the op
        // switches it off.
        assertEquals("[HealthBars] Mode on-damage, style bar-numbers, 1 bars shown. Worlds off: world_nether",
                t.run(op, "healthbars status"));
        t.server.disablePlugin();
    }

    @Test
    void aPlayerToggleHidesTheirBarsAndOutlastsARestart() throws Exception {
        TestServer t = TestServer.start(dir);
        Player alex = t.server.join("Alex", false);
        LivingEntity cow = t.spawn(COW, 3);
        cow.damage(1);
        t.server.tick(1);
        TextDisplay bar = TestServer.display(cow);
        // A bare toggle turns Alex off and hides the existing display at once; toggle on shows it
        // again.
        assertEquals("[HealthBars] Health bars turned off.", t.run(alex, "healthbars toggle"));
        assertFalse(alex.canSee(bar));
        assertEquals("[HealthBars] Health bars turned on.", t.run(alex, "healthbars toggle on"));
        assertTrue(alex.canSee(bar));
        t.run(alex, "healthbars toggle off");
        t.server.disablePlugin();

        // Same folder, new server: data.yml still has Alex off, so when Alex joins after the bar
        // exists, the join handler hides it.
        t = new TestServer(dir);
        cow = t.spawn(COW, 3);
        cow.damage(1);
        t.server.tick(1);
        alex = t.server.join("Alex", false);
        assertFalse(alex.canSee(TestServer.display(cow)));
    }

    @Test
    void aWorldSwitchRemovesItsBarsAndOutlastsARestart() throws Exception {
        TestServer t = TestServer.start(dir);
        LivingEntity cow = t.spawn(COW, 3);
        cow.damage(1);
        t.server.tick(1);
        // Switching a world off also removes bars already shown in it.
        assertEquals("[HealthBars] Health bars off in world.", t.run(t.console, "healthbars world world off"));
        assertNull(TestServer.bar(cow));
        t.server.disablePlugin();

        // After the restart, the saved world setting still blocks new bars until the console turns
        // it back on.
        t = new TestServer(dir);
        cow = t.spawn(COW, 3);
        cow.damage(1);
        t.server.tick(1);
        assertNull(TestServer.bar(cow));
        t.run(t.console, "healthbars world world on");
        cow.damage(1);
        t.server.tick(1);
        assertNotNull(TestServer.bar(cow));
        t.server.disablePlugin();
    }

    @Test
    void reloadAppliesAnEditedConfigAndKeepsABrokenOneUntouched() throws Exception {
        TestServer t = TestServer.start(dir);
        Files.writeString(t.file("config.yml").toPath(), t.read("config.yml").replace("style: bar-numbers", "style: percent"));
        assertEquals("[HealthBars] Reloaded.", t.run(t.console, "healthbars reload"));
        LivingEntity cow = t.spawn(COW, 3);
        cow.damage(5);
        t.server.tick(1);
        // The reloaded percent style shows 5 of 10 health as 50%.
        assertEquals("50%", TestServer.bar(cow));

        Files.writeString(t.file("config.yml").toPath(), "mode: [always\n");
        assertTrue(t.run(t.console, "healthbars reload").startsWith("[HealthBars] Reloaded, but a file could not be read"));
        // The broken file is left exactly as written, and the style reads bar-numbers again, the
        // bundled value, rather than the percent loaded before.
        assertEquals("mode: [always\n", t.read("config.yml"));
        assertEquals("bar-numbers", t.plugin.settings().style);
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() throws Exception {
        TestServer t = TestServer.start(dir);
        Player alex = t.server.join("Alex", false);
        // Alex is offered only the commands Alex may run, and no world names.
        assertEquals(List.of("help", "version", "toggle"), t.server.tabComplete(alex, "healthbars "));
        assertEquals(List.of(), t.server.tabComplete(alex, "healthbars world "));
        // The console gets every world whose name starts with w, here all three.
        assertEquals(List.of("world", "world_nether", "world_the_end"), t.server.tabComplete(t.console, "healthbars world w"));
        assertEquals(List.of("off"), t.server.tabComplete(alex, "healthbars toggle of"));
        assertEquals(List.of("status"), t.server.tabComplete(t.console, "healthbars st"));
    }

    @Test
    void anOldConfigIsUpgradedWithABackupAndItsValuesKept() throws Exception {
        File config = new File(dir, "plugins/HealthBars/config.yml");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "config-version: 0\nstyle: hearts\n");
        TestServer t = new TestServer(dir);
        // The backup holds the old text unchanged, and the rewritten file has version 1, the kept
        // style and the default max-bars.
        assertEquals("config-version: 0\nstyle: hearts\n", t.read("config.v0.bak"));
        String upgraded = t.read("config.yml");
        assertTrue(upgraded.contains("config-version: 1") && upgraded.contains("style: hearts")
                && upgraded.contains("max-bars: 400"));
        assertEquals("hearts", t.plugin.settings().style);
    }

    @Test
    void startRemovesOnlyDisplaysWithThePluginsTagAndMarker() throws Exception {
        TestServer t = TestServer.start(dir);
        NamespacedKey key = new NamespacedKey(t.plugin, "bar");
        Location at = new Location(t.world, 0, 64, 0);
        TextDisplay both = t.world.spawn(at, TextDisplay.class, d -> {
            d.addScoreboardTag(BarManager.TAG);
            d.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        });
        TextDisplay tagOnly = t.world.spawn(at, TextDisplay.class, d -> d.addScoreboardTag(BarManager.TAG));
        TextDisplay markerOnly = t.world.spawn(at, TextDisplay.class,
                d -> d.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1));

        // Enabling again runs the start-up sweep, which removes only the display that has both the
        // tag and the marker.
        t.server.enablePlugin();
        assertFalse(both.isValid());
        assertTrue(tagOnly.isValid() && markerOnly.isValid());
    }
}

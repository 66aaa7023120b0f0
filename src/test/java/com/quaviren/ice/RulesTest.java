/*
 * Checks the rules underneath those jobs. Track objects are built directly for block, checkpoint,
 * best-time and region rules. Manager and command checks run through StandIn as in the job tests,
 * with the same fresh temporary folder for each test.
 */
package com.quaviren.ice;

import static com.quaviren.ice.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaviren.ice.manager.TrackManager;
import com.quaviren.ice.model.Track;

import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on: tracks, their file, placeholders, completion, permissions and duels. */
class RulesTest {
    @TempDir
    Path root;
    StandIn s;
    World world;

    @BeforeEach
    void start() {
        s = new StandIn(root);
        world = Bukkit.getWorld("world");
    }

    private Location at(double x, double y, double z) {
        return new Location(world, x, y, z);
    }

    @Test
    void trackBlocksAndCheckpoints() {
        // A block added before any start location exists is dropped, because blocks are stored
        // relative to the start. Here block (12, 63, -2) minus start block (10, 64, -4) gives (2,
        // -1, 2).
        Track track = new Track("t");
        track.addBlock(at(5, 63, 5));
        assertTrue(track.getRegionBlocks().isEmpty());
        track.setStartLocation(at(10.5, 64, -3.5));
        track.addBlock(at(12.9, 63, -1.2));
        assertEquals(Set.of(new Vector(2, -1, 2)), track.getRegionBlocks());

        // Index 0 set twice is replaced. Indexes 5 and -1 lie outside the list, so each is
        // appended, which leaves three checkpoints.
        track.setCheckpoint(0, at(1, 64, 1));
        track.setCheckpoint(0, at(2, 64, 2));
        track.setCheckpoint(5, at(3, 64, 3));
        track.setCheckpoint(-1, at(4, 64, 4));
        assertEquals(3, track.getCheckpoints().size());
        assertEquals(2, track.getCheckpoints().get(0).getX());
        assertEquals(4, track.getCheckpoints().get(2).getX());
    }

    @Test
    void trackTimes() {
        Track track = new Track("t");
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        // Only a lower time replaces a player's best: a keeps 5000 over 7000, and b drops from
        // 3000 to 2000.
        track.setBestTime(a, 5000);
        track.setBestTime(a, 7000);
        track.setBestTime(b, 3000);
        track.setBestTime(c, 4000);
        track.setBestTime(b, 2000);
        assertEquals(5000L, track.getLeaderboards().get(a));
        assertEquals(2000L, track.getLeaderboards().get(b));
        // Positions are 1-based over times sorted fastest first (b 2000, c 4000, a 5000), so 0 and
        // 4 return null. Position 2 removes c, after which position 1 is b.
        assertNull(track.removeBestTimeAt(0));
        assertNull(track.removeBestTimeAt(4));
        assertEquals(c, track.removeBestTimeAt(2));
        assertEquals(b, track.removeBestTimeAt(1));
        assertEquals(Set.of(a), track.getLeaderboards().keySet());
    }

    @Test
    void trackRegion() {
        Track track = new Track("t");
        // Without a start nothing is in the region. With start z 0 and finish z 100, the test
        // shows a reach of 12 blocks around the start and 15 around the finish.
        assertFalse(track.isInRegion(at(0, 64, 0)));
        track.setStartLocation(at(0, 64, 0));
        track.setFinishLocation(at(0, 64, 100));
        assertTrue(track.isInRegion(at(0, 64, 12)));
        assertFalse(track.isInRegion(at(0, 64, 13)));
        assertTrue(track.isInRegion(at(0, 64, 85)));
        assertFalse(track.isInRegion(at(0, 64, 84)));
        // One track block at (0, 63, 50) widens the region to 20 blocks from it: x 20 is inside
        // and x 21 is outside.
        track.addBlock(at(0, 63, 50));
        assertTrue(track.isInRegion(at(20, 64, 50)));
        assertTrue(track.isInRegion(at(0, 64, 30)));
        assertFalse(track.isInRegion(at(21, 64, 50)));
    }

    @Test
    void tracksFileRoundTrip() {
        s.track();
        TrackManager manager = QuavirenIce.getInstance().getTrackManager();
        Track t1 = manager.getTrack("t1");
        // Eleven more checkpoints make twelve, so order must hold past single-digit keys. The last
        // one has z 20 + 12 = 32.
        for (int i = 2; i <= 12; i++) t1.addCheckpoint(at(0, 64, 20 + i));
        UUID runner = UUID.randomUUID();
        t1.setBestTime(runner, 12345);
        manager.createTrack("bare");
        manager.saveTracks();
        // Clearing the in-memory tracks makes the checks below read only what loadTracks gets back
        // from the file.
        manager.getTracks().clear();
        manager.loadTracks();

        Track loaded = manager.getTrack("t1");
        assertEquals(12, loaded.getCheckpoints().size());
        assertEquals(32.0, loaded.getCheckpoints().get(11).getZ());
        assertEquals(world, loaded.getStartLocation().getWorld());
        assertEquals(Set.of(new Vector(1, -1, 20)), loaded.getRegionBlocks());
        assertEquals(12345L, loaded.getLeaderboards().get(runner));
        // A track saved with nothing set loads back with no start.
        assertNull(manager.getTrack("bare").getStartLocation());
    }

    @Test
    void placeholderParsing() {
        s.run("join alex op", "alex /ice track create ice_run", "alex /ice track position set start");
        // The cache is invalidated and a wait passes before the placeholder asks for the time, so
        // the new entry is seen. The 83456 ms time is shown as 1:23.4.
        QuavirenIce.getInstance().getTrackManager().getTrack("ice_run").setBestTime(UUID.randomUUID(), 83456);
        QuavirenIce.getInstance().getLeaderboardExpansion().invalidateCache("ice_run");
        s.run("wait 1");
        has(s.run("papi alex %ice_leaderboard_top_1_ice_run_time% %ice_leaderboard_top_1_ice_run_name%"),
                "[papi] 1:23.4 -");
        // Malformed placeholders come back unchanged: a rank that is not a number, rank 0, an
        // unknown field, and a missing track name.
        has(s.run("papi alex %ice_leaderboard_top_x_ice_run_time% %ice_leaderboard_top_0_ice_run_time%"
                        + " %ice_leaderboard_top_1_ice_run_rank% %ice_leaderboard_top_1_time%"),
                "%ice_leaderboard_top_x_ice_run_time% %ice_leaderboard_top_0_ice_run_time%"
                        + " %ice_leaderboard_top_1_ice_run_rank% %ice_leaderboard_top_1_time%");
    }

    @Test
    void tabCompleterBranches() {
        s.track();
        s.run("join bob");
        // Duel completion lists online players followed by the accept and deny keywords.
        has(s.run("tab bob /ice duel "), "[bob] tab: alex, bob, accept, deny");
        has(s.run("tab bob /ice duel alex "), "[bob] tab: t1");
        has(s.run("tab alex /ice leaderboard "), "[alex] tab: remove, t1");
        has(s.run("tab bob /ice leaderboard "), "[bob] tab: t1");
        has(s.run("tab alex /ice track select "), "[alex] tab: t1");
        has(s.run("tab alex /ice leaderboard remove "), "[alex] tab: t1");
        // Position completion offers ranks up to 10 that start with the typed 1, so 1 and 10.
        has(s.run("tab alex /ice leaderboard remove t1 1"), "[alex] tab: 1, 10");
        // Non-admins get no completions under admin branches, and neither do unknown subcommands.
        assertEquals("[bob] tab: ", s.run("tab bob /ice leaderboard remove t1 "));
        assertEquals("[bob] tab: ", s.run("tab bob /ice track "));
        assertEquals("[alex] tab: ", s.run("tab alex /ice nope "));
    }

    @Test
    void permissionRefusals() {
        s.track();
        String out = s.run("join bob", "bob /ice track list", "bob /ice leaderboard remove t1 all",
                "bob /ice reload", "bob /ice setlobby");
        has(out, "[bob] Ice » You don't have permission to manage tracks.",
                "[bob] Ice » You don't have permission to manage leaderboards.",
                "[bob] Ice » You don't have permission to reload the plugin.");
        // Setlobby has no refusal text to check here, so the test instead checks that no lobby was
        // stored.
        assertFalse(out.contains("Lobby position set."));
        assertNull(QuavirenIce.getInstance().getConfigManager().getLobby());
    }

    @Test
    void duelRequests() {
        s.track();
        s.run("join bob", "alex /ice track create t2", "alex /ice track position set start", "bob /ice duel alex t1",
                "bob /ice play t2");
        has(s.run("alex /ice duel accept bob"), "[alex] Ice » bob is already in a game!");
        // Only the challenged player can accept a request.
        s.run("bob /ice quit", "join carl", "join dana", "carl /ice duel alex t1", "bob /ice duel alex t1");
        has(s.run("alex /ice duel accept carl"), "[alex] Ice » You have no duel request from carl.");
        has(s.run("dana /ice duel accept bob"), "[dana] Ice » You have no duel request from bob.");
        // Accepting starts the duel, after which the track and both players count as busy for new
        // duels and solo runs.
        has(s.run("alex /ice duel accept bob"), "alex teleported");
        has(s.run("carl /ice duel dana t1"), "[carl] Ice » That track is currently in use!");
        has(s.run("carl /ice duel alex t1"), "[carl] Ice » alex is already in a game!");
        has(s.run("carl /ice play t1"), "[carl] This track is currently in use!");
        has(s.run("bob /ice play t1"), "[bob] Ice » You are already in a game!");
    }
}

/*
 * Each test scripts commands, joins, moves, clicks and waits through StandIn.run and checks the
 * returned text, the inventories and tracks.yml. Each test starts a fresh StandIn in its own
 * temporary folder, so no test sees another's tracks, lobby or leaderboard. Several restart on the
 * same folder to prove that state written to tracks.yml survives a stop.
 */
package com.quaviren.ice;

import static com.quaviren.ice.StandIn.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quaviren.ice.model.Track;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each job in the jobs list, in its order, driven as a user drives the server. */
class JobsTest {
    @TempDir
    Path root;
    StandIn s;

    @BeforeEach
    void start() {
        s = new StandIn(root);
    }

    @Test
    void enableAndDisable() throws Exception {
        // Both files must exist right after enabling: config.yml from the defaults and tracks.yml
        // written empty when it was absent.
        assertTrue(Files.exists(s.data.resolve("config.yml")) && Files.exists(s.data.resolve("tracks.yml")));
        has(String.join("\n", s.out), "PlaceholderAPI expansion registered!", "ice boating has been enabled!");
        s.track();
        // Stopping the server mid-run must hand back the inventory saved when the run began, so
        // the bread returns and the compass the session gave in slot 8 is gone.
        String out = s.run("give alex bread", "alex /ice play t1", "stop", "inv alex");
        has(out, "ice boating has been disabled!", "alex slot 1: BREAD");
        assertFalse(out.contains("slot 8: COMPASS"));
        has(s.file("tracks.yml"), "t1:");

        // A second start in an empty folder, built with the false flag, must report that
        // PlaceholderAPI is absent instead of registering the expansion.
        Path bare = Files.createDirectory(root.resolve("bare"));
        has(String.join("\n", new StandIn(bare, false).out), "PlaceholderAPI not found");
    }

    @Test
    void help() {
        // A player without admin rights sees only the player commands. Console is refused because
        // every /ice command needs a player.
        String player = s.run("join bob", "bob /ice");
        has(player, "[bob] Ice » /ice play <track> - Start solo play");
        assertFalse(player.contains("Admin Commands"));
        has(s.run("join alex op", "alex /ice help", "alex /ice nonsense"), "[alex] Ice » Admin Commands:");
        has(s.run("console /ice help"), "[CONSOLE] This command is for players only.");
    }

    @Test
    void createTrack() {
        // Creating the same name twice fails the second time, and the creator gets the Add wand in
        // slot 0 with the track marked as selected in the list.
        String out = s.run("join alex op", "alex /ice track create t1", "alex /ice track create t1",
                "inv alex", "alex /ice track list");
        has(out, "Track t1 created and selected for editing!", "Track already exists.",
                "alex slot 0: BLAZE_ROD Track Selection Wand (Add)", "- t1 [selected]");
    }

    @Test
    void selectTrack() {
        s.run("join alex op", "join ben op", "alex /ice track create t1");
        // Selecting a track also hands that admin the wand, while an unknown name is refused
        // without changing the selection.
        has(s.run("ben /ice track select t1", "inv ben", "ben /ice track select nope"),
                "Track t1 selected for editing. Add Wand given!", "ben slot 0: BLAZE_ROD",
                "Track 'nope' does not exist.");
    }

    @Test
    void deleteTrack() {
        s.run("join alex op", "alex /ice track create t1", "alex /ice track create t2");
        // Deleting t1 must remove it from the list and from tracks.yml, and t2 must stay.
        String out = s.run("alex /ice track delete t1", "alex /ice track list");
        has(out, "Track t1 deleted.", "- t2");
        assertFalse(out.contains("- t1"));
        assertFalse(s.file("tracks.yml").contains("t1:"));
    }

    @Test
    void listTracks() {
        // The selected marker belongs to each admin: after alex creates t2 it is his selection,
        // while ben, who selected nothing, sees both tracks unmarked.
        has(s.run("join alex op", "join ben op", "alex /ice track list"), "(none)");
        s.run("alex /ice track create t1", "alex /ice track create t2");
        has(s.run("alex /ice track list"), "- t2 [selected]");
        String other = s.run("ben /ice track list");
        has(other, "- t1", "- t2");
        assertFalse(other.contains("[selected]"));
    }

    @Test
    void wand() {
        has(s.run("join alex op", "alex /ice track wand"), "No track selected.");
        // With slot 1 held, the wand goes into the held slot, not into slot 0.
        s.run("alex /ice track create t1", "hold alex 1");
        has(s.run("alex /ice track wand", "inv alex"), "Given Track Selection Wand (Add mode).", "alex slot 1: BLAZE_ROD");
    }

    @Test
    void startAndFinish() {
        // The yaw of 90 given with the move must be stored with the start, so a run begins facing
        // that way.
        s.run("join alex op", "alex /ice track create t1", "move alex 3 64 4 90");
        has(s.run("alex /ice track position set start"), "Start position set for t1");
        s.run("move alex 7 65 30", "alex /ice track position set finish");
        YamlConfiguration file = YamlConfiguration.loadConfiguration(s.data.resolve("tracks.yml").toFile());
        assertEquals(4.0, file.getDouble("tracks.t1.start.z"));
        assertEquals(90.0, file.getDouble("tracks.t1.start.yaw"));
        assertEquals(30.0, file.getDouble("tracks.t1.finish.z"));
    }

    @Test
    void checkpoints() {
        // Checkpoint numbers are 1-based: setting checkpoint 1 twice replaces index 0, so z 12
        // wins over z 10. Number 7, past the end of a one-item list, is appended at index 1 with z
        // 30.
        s.run("join alex op", "alex /ice track create t1", "move alex 0 64 10", "alex /ice track position set checkpoint 1",
                "move alex 0 64 12", "alex /ice track position set checkpoint 1", "move alex 0 64 30");
        String out = s.run("alex /ice track position set checkpoint 7", "alex /ice track position set checkpoint x");
        has(out, "Checkpoint 7 set for track t1.", "Invalid checkpoint number.");
        YamlConfiguration file = YamlConfiguration.loadConfiguration(s.data.resolve("tracks.yml").toFile());
        assertEquals(12.0, file.getDouble("tracks.t1.checkpoints.0.z"));
        assertEquals(30.0, file.getDouble("tracks.t1.checkpoints.1.z"));
    }

    @Test
    void pathScan() {
        // Ice runs from x 0 to 2 and z 0 to 40 at y 63. The single water block at y 64 is met at
        // the feet, the way a boat floats.
        s.run("join alex op", "fill 0 63 0 2 63 40 ice", "set 1 64 30 water", "alex /ice track create t1");
        has(s.run("alex /ice track position set path start"), "Set start and finish locations first!");
        s.run("alex /ice track position set start", "move alex 1.5 64 38", "alex /ice track position set finish",
                "move alex 0.5 64 0.5");
        // The reply is checked only for its instruction to the admin. The scan itself starts here,
        // from the start location.
        has(s.run("alex /ice track position set path start"), "Move on ice blocks.");
        // The scan keeps adding blocks during a play session. Blocks are stored relative to the
        // start block (0, 64, 0): ice under z 5 becomes 1,-1,5, and the water at (1, 64, 30)
        // becomes 1,0,30.
        s.run("move alex 1.5 64 5", "alex /ice play t1", "wait 12", "move alex 1.5 64 10", "move alex 1.5 64 30",
                "alex /ice quit", "alex /ice track position set path stop", "stop");
        has(s.file("tracks.yml"), "1,-1,5", "1,-1,10", "1,0,30");
    }

    @Test
    void addWand() {
        // The two corners span x 0 to 2 and z 0 to 4 on one layer of ice: 3 times 5 gives the 15
        // blocks added.
        s.run("join alex op", "fill 0 63 0 2 63 4 ice", "alex /ice track create t1", "alex /ice track position set start");
        has(s.run("click alex left 0 63 0"), "Position 1 set to 0, 63, 0.");
        has(s.run("click alex right 2 63 4"), "Successfully scanned and added 15 track blocks to track t1!");
        assertEquals(15, YamlConfiguration.loadConfiguration(s.data.resolve("tracks.yml").toFile())
                .getStringList("tracks.t1.blocks").size());
    }

    @Test
    void deleteWand() {
        s.run("join alex op", "fill 0 63 0 2 63 4 ice", "alex /ice track create t1", "alex /ice track position set start",
                "click alex left 0 63 0", "click alex right 2 63 4");
        has(s.run("alex /ice track position delete", "hold alex 1", "inv alex"), "Delete wand given for track t1",
                "alex slot 1: BLAZE_ROD Track Eraser Wand (Delete)");
        // The delete corners span only x 0 and z 0 to 4, so 1 times 5 gives the 5 blocks removed.
        has(s.run("click alex left 0 63 0", "click alex right 0 63 4"), "Removed 5 track blocks from track t1!");
    }

    @Test
    void setupWizard() {
        s.run("join alex op", "fill 0 63 0 2 63 40 ice");
        // Each step's reply carries the next command as a clickable suggestion, shown here in
        // braces.
        has(s.run("alex /ice track setup t1"), "Setup wizard for track t1 started.", "{/ice track position set start}");
        has(s.run("alex /ice track position set start", "move alex 1.5 64 38"), "Step 2", "{/ice track position set finish}");
        has(s.run("alex /ice track position set finish"), "Step 3", "{/ice track position set path start}");
        has(s.run("alex /ice track position set path start"), "{/ice track position set path stop}");
        has(s.run("alex /ice track position set path stop"), "Setup complete!");
    }

    @Test
    void soloRace() {
        s.track();
        s.run("alex /ice setlobby", "join bob", "give bob diamond_sword", "give bob bread");
        // The diamond sword and bread are stashed while the run lasts. The racer holds only the
        // checkpoint compass and rides a boat, and the action bar shows speed.
        String start = s.run("bob /ice play t1", "inv bob", "wait 12", "where bob");
        has(start, "Solo run started!", "bob slot 8: COMPASS Return to Checkpoint", "BOAT", "riding BOAT",
                "[bob] action bar: Speed:");
        assertFalse(start.contains("DIAMOND_SWORD"));
        // Reaching the finish before the checkpoint must not finish the run.
        assertFalse(s.run("move bob 1.5 64 38").contains("Finished!"));
        // Leaving the track region at x 40 sends the racer back to the checkpoint just reached,
        // one block above it at 1.5 65 20.5.
        has(s.run("move bob 1.5 64 21", "move bob 40 64 21"), "[bob] Checkpoint reached!",
                "You left the track! Returning you to your last checkpoint.", "bob teleported to 1.5 65 20.5");
        String finish = s.run("wait 10", "move bob 1.5 64 38");
        has(finish, "[bob] title: Finished! | Time: 00:0", "You finished in");
        // Splitting on the pattern counts its matches, so exactly 8 fireworks must be launched at
        // the finish.
        assertEquals(8, finish.split("FIREWORK \\d+ spawned").length - 1);
        has(s.run("bob /ice leaderboard t1"), "1. bob - 00:0");
        // The racer is held for 60 units of wait after finishing: nothing happens at 59, and at 60
        // the racer goes to the lobby and the stashed items return to their slots.
        String end = s.run("wait 59", "inv bob");
        assertFalse(end.contains("bob teleported"));
        has(s.run("wait 1", "inv bob"), "bob teleported to 0.5 64 0.5", "bob slot 0: DIAMOND_SWORD", "bob slot 1: BREAD");
    }

    @Test
    void checkpointCompass() {
        s.track();
        s.run("join bob", "bob /ice play t1", "wait 12", "hold bob 8");
        // No checkpoint has been reached yet, so the compass sends the racer back to the start at
        // 0.5 65 0.5.
        has(s.run("move bob 1.5 64 10", "use bob"), "bob teleported to 0.5 65 0.5");
        has(s.run("wait 4", "move bob 1.5 64 21", "move bob 1.5 64 25", "use bob"), "bob teleported to 1.5 65 20.5");
        // Once the run has finished the session is no longer active, so the compass does nothing.
        String after = s.run("wait 4", "move bob 1.5 64 38", "use bob");
        has(after, "Finished!");
        assertFalse(after.contains("bob teleported"));
    }

    @Test
    void duel() {
        s.track();
        s.run("join bob");
        has(s.run("bob /ice duel alex t1"), "[alex] bob has challenged you to a duel on track t1!",
                "[ACCEPT]{/ice duel accept bob}");
        // During the countdown the move to 5 64 5 is held, so alex stays near the start. The
        // countdown runs for 60 units, with GO coming only at the 60th.
        String countdown = s.run("alex /ice duel accept bob", "wait 1", "move alex 5 64 5", "where alex", "wait 59");
        has(countdown, "[alex] title: 3 | Get ready!", "[bob] title: 2", "[alex] title: 1", "alex at 1.3 64 0.5");
        assertFalse(countdown.contains("GO!"));
        has(s.run("wait 1"), "[alex] title: GO! | Race to the finish!", "[bob] title: GO!");
        // Bob reaches the finish without passing the checkpoint, so alex wins after passing z 20.
        // The victory title must appear only once.
        String win = s.run("move bob 1.5 64 38", "move alex 1.5 64 20", "move alex 1.5 64 38");
        has(win, "[alex] title: VICTORY!", "[bob] title: DEFEAT! | Winner: alex", "[alex] Ice » You beat bob",
                "[bob] Ice » alex won the duel");
        assertEquals(1, win.split("VICTORY").length - 1);
        // Only the winner's time is recorded. The loser never finished, so he gets no entry.
        String board = s.run("wait 60", "alex /ice leaderboard t1");
        has(board, "1. alex - 00:0");
        assertFalse(board.contains("bob -"));
        has(s.run("bob /ice duel alex t1", "alex /ice duel deny bob"), "[bob] Ice » alex denied your duel request.",
                "[alex] Ice » Denied duel request from bob.");
    }

    @Test
    void quit() {
        s.track();
        s.run("join bob", "give bob bread");
        // Quitting while not in a game is refused. Quitting a solo run gives back the stashed
        // bread.
        has(s.run("bob /ice quit"), "You are not in a game.");
        has(s.run("bob /ice play t1", "bob /ice quit", "inv bob"), "You quit the game.", "bob slot 0: BREAD");
        s.run("bob /ice duel alex t1", "alex /ice duel accept bob", "wait 70");
        // When one duellist quits, the other wins by forfeit and gets his inventory back, and is
        // no longer in a game afterwards.
        has(s.run("alex /ice quit", "inv bob"), "[bob] Ice » Your opponent left. You win by forfeit!", "bob slot 0: BREAD");
        has(s.run("bob /ice quit"), "You are not in a game.");
    }

    @Test
    void disconnect() {
        s.track();
        s.run("join bob", "give bob bread", "bob /ice duel alex t1", "alex /ice duel accept bob", "wait 70");
        // A disconnect ends the duel as a forfeit, just as a quit does. Once the leaver rejoins,
        // neither player is in a game.
        has(s.run("leave alex"), "[bob] Ice » Your opponent left. You win by forfeit!");
        has(s.run("join alex", "inv alex", "alex /ice quit", "bob /ice quit", "inv bob"),
                "[alex] Ice » You are not in a game.", "[bob] Ice » You are not in a game.", "bob slot 0: BREAD");
    }

    @Test
    void boatRules() {
        s.track();
        s.run("join bob", "bob /ice play t1", "wait 12");
        // During a run the racer cannot be hurt, while the boat can. No one else may board the
        // racer's boat.
        has(s.run("hurt bob", "hurtboat bob", "board alex bob"), "damage to bob cancelled", "damage to BOAT",
                "alex boarding BOAT 3 cancelled");
        has(s.run("hurt alex"), "damage to alex went through");
        // Getting out of the boat on the track puts the racer back in a boat at the start.
        has(s.run("dismount bob", "wait 1", "where bob"), "bob at 0.5 64 0.5 yaw 0, on foot", "riding BOAT 3");
        // This time the racer is moved off the track before the countdown ends, so getting out
        // there gives the off-track message and a teleport to the start.
        s.run("bob /ice quit", "bob /ice play t1", "move bob 40 64 5", "wait 12");
        has(s.run("dismount bob"), "You left your boat off the track!", "bob teleported to 0.5 65 0.5");
    }

    @Test
    void leaderboard() throws Exception {
        StringBuilder times = new StringBuilder("tracks:\n  t1:\n    leaderboards:\n");
        // Eleven entries are written with times i*61100 ms for i from 11 down to 1: i=1 is 61100
        // ms, shown as 01:01.1, and i=10 is 611000 ms, shown as 10:11.0. Only the top 10 are
        // shown, and random UUIDs show as Unknown.
        for (int i = 11; i >= 1; i--) times.append("      ").append(UUID.randomUUID()).append(": ").append(i * 61100).append('\n');
        s.run("stop");
        Files.writeString(s.data.resolve("tracks.yml"), times);
        s = new StandIn(root);
        String out = s.run("join bob", "bob /ice leaderboard t1", "bob /ice leaderboard nope");
        has(out, "1. Unknown - 01:01.1", "2. Unknown - 02:02.2", "10. Unknown - 10:11.0", "Track 'nope' not found.");
        assertFalse(out.contains("11. Unknown"));
    }

    @Test
    void leaderboardRemove() {
        s.track();
        // Bob finishes first, then alex. Removing position 1 takes bob out and moves alex up to
        // first.
        s.run("join bob", "bob /ice play t1", "wait 12", "move bob 1.5 64 20", "move bob 1.5 64 38", "wait 60",
                "alex /ice play t1", "wait 25", "move alex 1.5 64 20", "move alex 1.5 64 38", "wait 60");
        has(s.run("alex /ice leaderboard remove t1 1", "alex /ice leaderboard t1"), "Removed #1 (bob)", "1. alex");
        has(s.run("alex /ice leaderboard remove t1 x", "alex /ice leaderboard remove t1 2"), "Invalid position 'x'",
                "No entry at position 2 on track 't1'.");
        has(s.run("alex /ice leaderboard remove t1 all", "alex /ice leaderboard t1"), "Cleared all leaderboard entries",
                "No times recorded yet.");
    }

    @Test
    void setLobby() {
        s.track();
        // The lobby is saved to tracks.yml, so after a restart quitting a run still sends the
        // player to 9 70 9.
        s.run("move alex 9 70 9", "alex /ice setlobby", "stop");
        s = new StandIn(root);
        has(s.run("join alex", "alex /ice play t1", "alex /ice quit"), "alex teleported to 9 70 9");
    }

    @Test
    void reload() throws Exception {
        s.track();
        Path config = s.data.resolve("config.yml");
        // The prefix is read from config.yml each time it is asked for, so after the reload the
        // edited prefix appears on every line.
        Files.writeString(config, Files.readString(config).replaceFirst("prefix: .*", "prefix: \"&6Race | \""));
        Path tracks = s.data.resolve("tracks.yml");
        // The world is renamed to one that does not exist. The world name is still written back
        // unchanged when t2 is created and the file saved.
        Files.writeString(tracks, Files.readString(tracks).replace("  t1:", "  t9:")
                .replace("world: world", "world: gone"));
        String out = s.run("alex /ice reload", "alex /ice track list", "alex /ice track create t2");
        has(out, "[alex] Race | Available Tracks:", "[alex] Race | - t9");
        assertFalse(out.contains("- t1"));
        has(s.file("tracks.yml"), "t2:", "world: gone");
    }

    @Test
    void tabCompletion() {
        s.track();
        s.run("join bob");
        // The root completions depend on permission: bob gets only the five player subcommands.
        has(s.run("tab alex /ice "), "tab: play, duel, quit, leaderboard, help, track, setlobby, reload");
        has(s.run("tab bob /ice "), "tab: play, duel, quit, leaderboard, help");
        has(s.run("tab alex /ice tr"), "[alex] tab: track");
        has(s.run("tab alex /ice track "), "tab: create, select, delete, list, position, setup, wand");
        has(s.run("tab alex /ice track position "), "tab: set, delete");
        has(s.run("tab alex /ice track position set "), "tab: start, finish, path, checkpoint");
        has(s.run("tab alex /ice track position set path "), "tab: start, stop");
        has(s.run("tab bob /ice play "), "[bob] tab: t1");
    }

    @Test
    void placeholders() {
        s.track();
        s.run("alex /ice play t1", "wait 12", "move alex 1.5 64 20", "move alex 1.5 64 38", "wait 60");
        // The second rank has no entry, so it shows a dash, and an unknown track shows Unknown
        // Track.
        String out = s.run("papi alex %ice_leaderboard_top_1_t1_name%|%ice_leaderboard_top_1_t1_time%"
                + "|%ice_leaderboard_top_2_t1_name%|%ice_leaderboard_top_1_nope_name%");
        has(out, "[papi] alex|0.");
        has(out, "|-|Unknown Track");
    }

    @Test
    void persistence() {
        s.track();
        s.run("alex /ice play t1", "wait 12", "move alex 1.5 64 20", "move alex 1.5 64 38", "wait 60", "stop");
        s = new StandIn(root);
        Track t1 = QuavirenIce.getInstance().getTrackManager().getTrack("t1");
        assertEquals(0.5, t1.getStartLocation().getX());
        assertEquals(38.0, t1.getFinishLocation().getZ());
        assertEquals(20.0, t1.getCheckpoints().get(0).getZ());
        // The single saved track block is the checkpoint-area block left from the track setup, and
        // the single leaderboard entry is alex's finish.
        assertEquals(1, t1.getRegionBlocks().size());
        assertEquals(1, t1.getLeaderboards().size());
    }
}

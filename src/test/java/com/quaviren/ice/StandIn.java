package com.quaviren.ice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Console;

/**
 * The stand-in server with this plugin loaded from the test classpath, driven by console lines as
 * a user drives it.
 */
final class StandIn {
    final List<String> out = new ArrayList<>();
    final Path data;
    private final Console console;

    StandIn(Path root, boolean placeholderApi) {
        data = root.resolve("plugins/QuavirenIce");
        console = new Console(root.toFile(), placeholderApi, out::add);
        try {
            console.loadPlugin(StandIn.class.getClassLoader());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    StandIn(Path root) {
        this(root, true);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        int from = out.size();
        for (String line : lines) console.exec(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    /**
     * Track t1 on a strip of ice along z, built by the op alex: start at 0.5 64 0.5, checkpoint 1
     * at z 20 (scanned into the path), finish at z 38; alex ends back at the start.
     */
    String track() {
        return run("join alex op", "fill 0 63 0 2 63 40 ice", "alex /ice track create t1",
                "alex /ice track position set start", "move alex 1.5 64 20",
                "alex /ice track position set checkpoint 1", "move alex 1.5 64 38",
                "alex /ice track position set finish", "alex /ice track position set path start",
                "move alex 1.5 64 20", "alex /ice track position set path stop", "move alex 0.5 64 0.5");
    }

    /** Fails unless the output holds every part. */
    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing '" + part + "' in:\n" + out);
    }

    String file(String name) {
        try {
            return Files.readString(data.resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

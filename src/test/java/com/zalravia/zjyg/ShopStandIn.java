package com.zalravia.zjyg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Runs the web-service stand-in (stubs/server) for the tests, fresh for each test class, on the
 * port that the proxy setting (http.proxyPort) names, and reads the codes it "sends by SMS".
 */
public final class ShopStandIn {

    private static final Path LOG = Path.of("target/shop-server.log");
    private static final Path PID = Path.of("target/shop-server.pid");

    private ShopStandIn() {
    }

    /** A fresh stand-in seeded from its own data file. */
    public static void restart() {
        restart("stubs/server/shop-data.txt");
    }

    /** A fresh stand-in seeded from the given data file. */
    public static synchronized void restart(String dataFile) {
        try {
            if (Files.exists(PID)) {
                ProcessHandle.of(Long.parseLong(Files.readString(PID).trim())).ifPresent(old -> {
                    old.destroy();
                    old.onExit().join();
                });
            }
            String port = System.getProperty("http.proxyPort");
            Path classes = Path.of("target/stand-in");
            Path source = Path.of("stubs/server/ShopServer.java");
            Path compiled = classes.resolve("ShopServer.class");
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator;
            if (!Files.exists(compiled) || Files.getLastModifiedTime(compiled).compareTo(Files.getLastModifiedTime(source)) < 0) {
                new ProcessBuilder(java + "javac", "-encoding", "UTF-8", "-d", classes.toString(), source.toString())
                        .inheritIO().start().waitFor();
            }
            Files.deleteIfExists(LOG);
            Process process = new ProcessBuilder(java + "java", "-Dfile.encoding=UTF-8", "-cp", classes.toString(),
                    "ShopServer", port, dataFile).redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
            Files.writeString(PID, String.valueOf(process.pid()));
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 20000;
            while (log().stream().noneMatch(line -> line.startsWith("ShopServer listening"))) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("the stand-in did not start: " + log());
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the stand-in printed: each call's path and operation, and the codes it "sent". */
    public static List<String> log() {
        try {
            return new String(Files.readAllBytes(LOG), StandardCharsets.UTF_8).lines().collect(Collectors.toList());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last code the stand-in "sent" to this phone. */
    public static String codeFor(String phone) {
        Pattern pattern = Pattern.compile("SMS to " + phone + ": \\S+ (\\d{6})");
        String code = null;
        for (String line : log()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                code = matcher.group(1);
            }
        }
        if (code == null) {
            throw new AssertionError("no code was sent to " + phone);
        }
        return code;
    }

    /**
     * Runs the main looper until the condition holds, for 20 s at most (the caller's assertion
     * then tells what is missing): service replies come from a worker thread that waits on HTTP,
     * through a Handler on the main looper.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Runs VersionController's online version check against the version service of a shared local
 * StubServer. Each test first stores a version for its own package and channel, then fetches it.
 * The helper turns the callback's online answer into "online local newer" text, waiting at most
 * ten seconds. Distinct package names keep the tests' stored versions apart on the shared service.
 */
package com.synerix.android.versioncontrol;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import stubserver.VersionService;
import versioncheck.VersionCallback;

import static org.junit.Assert.assertEquals;

/**
 * The online version check (J41) against the version service of the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionControllerTest {
    /**
     * Shared by all tests; stored versions persist across them, which is why each test uses its
     * own package name.
     */
    private static VersionService service;

    @BeforeClass
    public static void startServer() throws Exception {
        service = StubServer.shared().getVersionService();
    }

    /**
     * Blocks until the callback answers; returns e.g. "1.23.0 1.22.0 true".
     */
    private static String fetch(String packageName, String localVersion) throws Exception {
        CompletableFuture<String> online = new CompletableFuture<>();
        VersionController.INSTANCE.fetchOnlineVersion(RuntimeEnvironment.getApplication(), packageName, localVersion,
                () -> "device-1", new VersionCallback() {
                    @Override
                    public boolean onCachedVersion(String onlineVersion, String localVersion, boolean newerVersion) {
                        // Every cached answer is refused, so only an online answer completes the
                        // future.
                        return false;
                    }

                    @Override
                    public void onOnlineVersion(String onlineVersion, String localVersion, boolean newerVersion) {
                        online.complete(onlineVersion + " " + localVersion + " " + newerVersion);
                    }

                    @Override
                    public void onError(Exception e) {
                        // An error makes online.get throw an ExecutionException, failing the test.
                        online.completeExceptionally(e);
                    }
                });
        // Throws TimeoutException if no answer comes within ten seconds.
        return online.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void newerOnlineVersionIsAnswered() throws Exception {
        service.putVersion("co.melrenex.pinkbird.newer", "gp", "1.23.0");
        // The "-gp" suffix selects the "gp" channel stored above, and the local version is
        // reported by its core, "1.22.0".
        assertEquals("1.23.0 1.22.0 true", fetch("co.melrenex.pinkbird.newer", "1.22.0-gp"));
    }

    @Test
    public void appNewerThanTheServiceReportsItsVersion() throws Exception {
        service.putVersion("co.melrenex.pinkbird.older", "gp", "1.21.0");
        assertEquals("1.21.0 1.22.0 false", fetch("co.melrenex.pinkbird.older", "1.22.0-gp"));
        // The first fetch passed 1.22.0 to the service, which answers with it on the second fetch.
        assertEquals("1.22.0 1.22.0 true", fetch("co.melrenex.pinkbird.older", "1.22.0-gp"));
    }
}

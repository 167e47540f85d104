/*
 * Checks that server choice follows the config's weights and that an unreachable host is set
 * aside: s2 gets the larger weight but a closed port, so the first message must reach s1 and s2
 * must be the only disabled host.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestub.ShadowGdxGLES20;
import serverstub.StubServer;
import testsupport.GameRun;

/** The server list from the stand-in's config: the pick by weight, and a host that cannot be reached put aside. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class ServerManagerTest {

    @Test
    public void picksTheHeavierServerAndOnceItFailsDisablesItForTheOther() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at once leaves a port that
        // nothing listens on.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        StubServer server = new StubServer().start();
        // s1 weight 0; s2 weight 3 but nothing listens on its port. No answer for 1 s means reconnect.
        server.setConfig(server.config(1, 1000).replace("\"weight\":0}", "\"weight\":3}").replace("\"weight\":1}", "\"weight\":0}")
                .replace("\"port\":" + server.tcpPort("s2"), "\"port\":" + closedPort));
        try (GameRun run = new GameRun(server).launch(null)) {
            assertTrue(run.until(() -> !run.server.received().isEmpty(), 15000));
            assertEquals("s1", run.server.received().get(0).server());
            assertEquals(List.of("s2"), List.copyOf(run.game.getServerManager().disabledHosts.keySet()));
        }
    }
}

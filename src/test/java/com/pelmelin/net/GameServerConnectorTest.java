/*
 * Checks how the game's server connector handles traffic. A full run to the main menu reads the
 * hello the client sent. It then pushes three lines in one write and expects two to reach a
 * listener and one to reach the handler queue. The second test calls
 * JsonIpServerConnector.processBuffer directly, with one UTF-8 character split between two reads.
 */
package com.pelmelin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import devicestub.ShadowGdxGLES20;
import testsupport.GameRun;

/** The connector against the stand-in server over loopback: the hello, framing, lenient JSON, listeners and handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGdxGLES20.class)
public class GameServerConnectorTest {

    @Test
    public void helloThenLinesSplitOrJoinedReachListenersOrTheHandlerQueue() throws Exception {
        try (GameRun run = GameRun.toMainMenu()) {
            // The JSON body of the "c" line the client sent on connecting, which loginServer
            // answers with sign.
            JSONObject hello = new JSONObject(run.server.await("c", 0).json());
            assertEquals(14, hello.getInt("p"));
            assertEquals("en", hello.getString("l"));
            assertTrue(hello.getString("tz"), hello.getString("tz").matches("[+-]\\d\\d:\\d\\d"));
            assertEquals(35, hello.getInt("and"));

            GameServerConnector c = run.game.getServerConnector();
            List<JSONObject> heard = new ArrayList<>();
            Thread render = Thread.currentThread();
            c.setListener("probe", (cmd, data) -> {
                // Frames run on this test thread, so data is recorded only when the listener is
                // called here; a call from the network thread adds nothing and the wait below
                // times out.
                if (Thread.currentThread() == render) heard.add(data);
            });
            c.setHandler("queued", (cmd, data) -> heard.add(null));
            // Three lines in one write; the last is longer than the 20000-byte read buffer, so it comes in pieces.
            String longName = "x".repeat(50000);
            // Each line is a command name followed by a JSON body. The first body uses single
            // quotes, an unquoted key, a semicolon and hex, and 0x10 must be read as 16.
            run.server.push("probe{a:'one', n:0x10;}\nqueued{\"k\":1}\nprobe{\"name\":\"" + longName + "\"}");
            assertTrue(run.until(() -> heard.size() == 2, 5000));
            assertEquals("one", heard.get(0).getString("a"));
            assertEquals(16, heard.get(0).getInt("n"));
            assertEquals(longName, heard.get(1).getString("name"));
            // The handler's line waits here as {cmd, params}; had the handler already run, its
            // null in heard would break the index checks above.
            JSONObject queued = (JSONObject) c.receiveQueue.poll();
            assertEquals("queued", queued.getString("cmd"));
            assertEquals(1, queued.getJSONObject("params").getInt("k"));
            c.removeListener("probe");
            c.removeHandler("queued");
        }
    }

    /** A read that ends inside a two-byte character keeps that byte, so the line comes whole with the next read. */
    @Test
    public void aReadEndingInsideACharacterKeepsItsBytes() {
        List<String> lines = new ArrayList<>();
        JsonIpServerConnector c = new JsonIpServerConnector() {
            @Override
            protected void processLine(String line) {
                lines.add(line);
            }
        };
        // The first line is 4 bytes and b{"n":" is 7, so byte 11 starts the two-byte letter and
        // cut 12 ends the first read inside it.
        byte[] bytes = "a{}\nb{\"n\":\"\u041f\u0451\u0442\u0440\"}\n".getBytes(StandardCharsets.UTF_8);
        int cut = 12; // after the first byte of the first Cyrillic letter
        ByteBuffer buffer = ByteBuffer.allocate(100);
        buffer.put(bytes, 0, cut);
        c.processBuffer(buffer);
        buffer.put(bytes, cut, bytes.length - cut);
        // The second put appends at the buffer's position, so processBuffer must leave the
        // unfinished line's bytes in the buffer.
        c.processBuffer(buffer);
        assertEquals(List.of("a{}", "b{\"n\":\"\u041f\u0451\u0442\u0440\"}"), lines);
    }
}

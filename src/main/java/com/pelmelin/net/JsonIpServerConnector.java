/*
 * Speaks a line-based protocol over a non-blocking NIO socket: each line is a command name,
 * optionally followed by JSON parameters. connect starts a thread running runConnectLoop, which
 * owns the channel and the selector. Incoming bytes go through processBuffer, which splits
 * complete lines, then processLine, which separates name from params, then dispatch, which posts
 * registered listeners to the libGDX thread and queues {cmd, params} objects on receiveQueue for
 * registered handlers. send appends encoded lines to sendQueue, and the loop switches to write
 * interest until the queue drains. Calling closeSelector from any thread ends the loop; subclasses
 * hook onConnected, onHeartbeat and onConnectError.
 */
package com.pelmelin.net;

import com.badlogic.gdx.Gdx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.JsonCallback;
import app.support.LenientJsonParser;

public abstract class JsonIpServerConnector {

    public static enum USER_STATUS {
        NOT_CONFIRMED,
        CONFIRMED,
        AUTORIZED
    }

    public static enum CONNECTION_STATUS {
        DISCONNECTED,
        CONNECTED,
        SLOW_CONNECTION;
    }

    public JsonIpServerConnector.USER_STATUS userStatus;
    public JsonIpServerConnector.CONNECTION_STATUS connectionStatus;
    public boolean userMsgMode;

    public String host = "";
    public int port = -1;
    /**
     * Commands whose messages are queued on receiveQueue as {cmd, params}, to be taken from there,
     * instead of being called on the render thread.
     */
    private Map handlers = new HashMap();
    protected Map listeners = new HashMap();
    protected Selector selector = null;
    protected SocketChannel socketChannel = null;
    protected SelectionKey selectionKey = null;
    /**
     * ByteBuffers of encoded lines. A partly written head stays queued until it has no bytes
     * remaining.
     */
    protected Queue sendQueue = new ConcurrentLinkedQueue();
    public Queue receiveQueue = new LinkedBlockingQueue();

    /**
     * The largest the read buffer may grow to (it starts at 20,000 bytes); a single line longer
     * than this ends the connection.
     */
    public int maxBufferSize = 2000000;
    public int selectTimeout = 200;
    protected Charset charset = Charset.forName("UTF-8");

    private String encodedLabel = "#g,nid#xjuuxfkrs";

    /**
     * Set to 5 when the I/O loop fails; the subclass uses it as its send delay in ms.
     */
    protected int errorCode = 0;

    /**
     * Closing the selector ends runConnectLoop, whose finally block then closes the channel.
     */
    public void closeSelector() {

        try {
            if (selector != null) {
                selector.close();
            }

            selector = null;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns false while a selector is open. true means only that the I/O thread was started, not
     * that the connection succeeded.
     */
    public boolean connect() {
        if (isOpen()) {
            return false;
        }
        try {
            new Thread((new Runnable() {
                public void run() {
                    runConnectLoop();
                }
            })).start();
        } catch (Exception e) {
            e.printStackTrace();
            closeSelector();
            return false;
        }
        return true;
    }

    protected void runConnectLoop() {
        ByteBuffer buffer = ByteBuffer.allocate(20000);
        synchronized (sendQueue) {
            sendQueue.clear();
        }
        synchronized (receiveQueue) {
            receiveQueue.clear();
        }

        // These stay DISCONNECTED and NOT_CONFIRMED, so the finally block always leaves both
        // status fields at those values once the loop ends.
        USER_STATUS userStatusTmp = USER_STATUS.NOT_CONFIRMED;
        CONNECTION_STATUS connectionStatusTmp = CONNECTION_STATUS.DISCONNECTED;


        // Remembers what this thread opened, so that the finally block only nulls fields that
        // still point at it, and a loop started later by a reconnect keeps its own channel and
        // selector.
        SocketChannel ownChannel = null;
        Selector ownSelector = null;
        try {
            socketChannel = ownChannel = SocketChannel.open();
            socketChannel.configureBlocking(false);
            socketChannel.connect(new InetSocketAddress(host, port));
            selector = ownSelector = Selector.open();
            selectionKey = socketChannel.register(selector, SelectionKey.OP_CONNECT);

            // The 200 ms select timeout makes the loop check regularly; after closeSelector it
            // ends either through this check or through an exception from select.
            while (selector.select(selectTimeout) >= 0) {
                if (selector == null || !selector.isOpen()) {
                    break;
                }

                Iterator it = selector.selectedKeys().iterator();
                while (it.hasNext()) {
                    SelectionKey key = (SelectionKey) it.next();
                    // Removed from the selected set so that the same readiness is not handled
                    // twice.
                    it.remove();
                    SocketChannel channel = (SocketChannel) key.channel();

                    if (key.isConnectable()) {
                        try {
                            socketChannel.socket().setKeepAlive(true);
                        } catch (SocketException e) {
                        }
                        if (channel.isConnectionPending()) {
                            channel.finishConnect();
                        }
                        // Anything queued before the connection existed is discarded.
                        synchronized (sendQueue) {
                            sendQueue.clear();
                        }
                        synchronized (receiveQueue) {
                            receiveQueue.clear();
                        }

                        key.interestOps(SelectionKey.OP_READ);

                        // In userMsgMode, onConnected runs on this thread, so it does not need the
                        // render loop.
                        if (userMsgMode) {
                            onConnected();
                        } else {
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    onConnected();
                                }
                            });
                        }
                    }
                    if (key.isReadable()) {
                        int readCount;
                        while ((readCount = channel.read(buffer)) > 0) {
                            processBuffer(buffer);
                            // a full buffer holds an unfinished line: grow it up to maxBufferSize
                            if (buffer.position() == buffer.capacity() && buffer.capacity() < maxBufferSize) {
                                // The limit is still at capacity, so put copies every old byte and
                                // leaves temp positioned just after them, and the next read
                                // appends there.
                                buffer.position(0);
                                int newSize = (buffer.capacity() * 2 > maxBufferSize) ? maxBufferSize : buffer.capacity() * 2;
                                ByteBuffer temp = ByteBuffer.allocate(newSize);
                                temp.put(buffer);
                                buffer = temp;
                            } else if (buffer.position() == buffer.capacity() && buffer.capacity() == maxBufferSize) {
                                throw new BufferOverflowException();
                            }
                        }
                        // -1 means the peer closed the stream; the exception takes the catch path
                        // like any other failure.
                        if (readCount < 0) {
                            throw new IOException("Connection closed");
                        }
                    }

                    if (key.isWritable()) {
                        if (!sendQueue.isEmpty()) {
                            while (sendQueue.peek() != null) {
                                ByteBuffer buffInner = (ByteBuffer) sendQueue.peek();
                                // Zero bytes written means the socket's send buffer is full; the
                                // rest is retried when the key is writable again.
                                if (socketChannel.write(buffInner) == 0) break;
                                if (buffInner.remaining() == 0) {
                                    synchronized (sendQueue) {
                                        sendQueue.poll();
                                    }
                                }
                            }
                        }
                        if (sendQueue.isEmpty()) {
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    }
                }
                // Any queued data sets the interest to OP_WRITE alone. Reads are watched again
                // only once the queue has drained and the interest is set back to OP_READ.
                if (!sendQueue.isEmpty()) {
                    selectionKey.interestOps(SelectionKey.OP_WRITE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The subclass's send delays later commands by this many ms until one of them is sent.
            errorCode = 5;
            userStatus = userStatusTmp = USER_STATUS.NOT_CONFIRMED;
            connectionStatus = connectionStatusTmp = CONNECTION_STATUS.DISCONNECTED;
            onConnectError(e);
        } finally {
            userStatus = userStatusTmp;
            connectionStatus = connectionStatusTmp;

            if (socketChannel == ownChannel) {
                selectionKey = null;
            }
            synchronized (sendQueue) {
                sendQueue.clear();
            }
            synchronized (receiveQueue) {
                receiveQueue.clear();
            }
            try {
                if (ownChannel != null) {
                    ownChannel.close();
                }
                if (ownSelector != null) {
                    ownSelector.close();
                }


                if (socketChannel == ownChannel) {
                    socketChannel = null;
                }
                if (selector == ownSelector) {
                    selector = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // Splits the received data into lines; an unfinished last line stays in the buffer.
    protected void processBuffer(ByteBuffer buffer) {
        // end is the number of bytes the buffer holds; the decoding below covers exactly those
        // bytes.
        int end = buffer.position();
        String data = new String(
                buffer.array(), 0, buffer.position(), charset);
        String[] lines;
        // A lone newline is the server's heartbeat.
        if (data.length() == 1 && data.endsWith("\n")) {
            buffer.position(0);
            onHeartbeat();
            return;
        }
        lines = data.split("\n");
        // A single piece with no newline is an unfinished line: the buffer is left as it is and
        // the next read appends to it.
        if (lines.length == 1 && !data.endsWith("\n")) {
            return;
        } else if (lines.length == 0 && data.endsWith("\n")) {
            buffer.position(0);
            onHeartbeat();
            return;
        }
        buffer.position(0);
        // Example: "ab\ncd{" splits into "ab" and "cd{". Only "ab" is processed, and "cd{" is then
        // copied back to the start of the buffer.
        for (int i = 0; i < (data.endsWith("\n") ? lines.length : lines.length - 1); i++) {
            if (lines[i].length() > 0) {
                processLine(lines[i]);
            }
        }
        if (lines[lines.length - 1].length() > 0 && !data.endsWith("\n")) {
            int start = end;
            // Scans back through the raw bytes, not the String, because multi-byte UTF-8
            // characters make character and byte offsets differ.
            while (start > 0 && buffer.array()[start - 1] != '\n') {
                start--;
            }
            // Moves the unfinished tail to offset 0; the position is left at its length, so the
            // next read continues after it.
            buffer.put(buffer.array(), start, end - start);
        }
    }


    public Map getHandlers() {
        return handlers;
    }

    public Map getListeners() {
        return listeners;
    }

    public boolean isOpen() {
        if (selector != null) {
            return selector.isOpen();
        }
        return false;
    }

    protected synchronized void dispatch(final String name, final JSONObject params) {
        if (listeners.get(name) != null || handlers.get(name) != null) {
            if (listeners.get(name) != null) {
                // Listeners run on the render thread. The check is repeated there, so a listener
                // removed in the meantime is not called.
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        try {
                            if (listeners.get(name) != null) {
                                ((JsonCallback) listeners.get(name)).onResult(name, params);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // If building the queued message fails, the handler is called directly on the calling
            // thread instead. A message with neither a listener nor a handler is dropped.
            if (getHandlers().get(name) != null) {
                try {

                    JSONObject msg = new JSONObject();
                    msg.put("cmd", name);
                    msg.put("params", params);

                    receiveQueue.offer(msg);
                } catch (JSONException e) {
                    ((JsonCallback) getHandlers().get(name)).onResult(name, params);
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onHeartbeat() {
    }

    protected void onConnected() {
    }

    protected void onConnectError(Exception e) {
    }

    // A line is a command name, optionally followed by its JSON parameters.
    protected void processLine(String line) {
        LenientJsonParser.OrderedJsonObject params;
        // Splits at the first "{": "auth{\"id\":5}" becomes the command "auth" with params
        // {"id":5}, and a line such as "ping" gets an empty JSONObject.
        int jIndex = line.indexOf("{");
        if (jIndex != -1) {
            String pStr = line.substring(jIndex);
            params = new LenientJsonParser.OrderedJsonObject(new LenientJsonParser(pStr));
            line = line.substring(0, jIndex);
        } else {
            params = null;
        }

        if (line != null) {
            if (params != null) {
                dispatch(line, params);
            } else {
                dispatch(line, new JSONObject());
            }
        }
    }


    public synchronized void removeHandler(String name) {
        getHandlers().remove(name);
    }

    public synchronized void removeListener(String name) {
        listeners.remove(name);
    }

    public void sendText(String command) {
        // Sends the bare command followed by a newline.
        send(command, null);
    }

    public void send(String command, JSONObject params) {
        // Silently dropped when there is no open selector, or when runConnectLoop has not yet
        // registered the channel and set selectionKey.
        if (!isOpen() || selectionKey == null) {
            return;
        }

        synchronized (sendQueue) {
            try {
                String str;
                if (params == null) {
                    str = command + "\n";
                } else {
                    // Example: send("join", {"id":3}) queues join{"id":3} followed by a newline;
                    // the loop picks it up at the end of its current pass.
                    str = command + params.toString() + "\n";
                }


                sendQueue.add(ByteBuffer.wrap(str.getBytes(charset)));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void setHandler(String name, JsonCallback handler) {
        // A null handler removes the existing one; setListener below follows the same rule.
        if (handler != null) {
            getHandlers().put(name, handler);
        } else {
            removeHandler(name);
        }
    }

    public synchronized void setListener(String name, JsonCallback handler) {
        if (handler != null) {
            listeners.put(name, handler);
        } else {
            removeListener(name);
        }
    }
}

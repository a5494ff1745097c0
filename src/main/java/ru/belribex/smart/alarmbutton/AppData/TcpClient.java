/*
 * Runs a TCP client on background threads and reports to a delegate. Start launches ClientThread,
 * which connects with a 1500 ms timeout and then starts a CommunicationThread. That thread reads
 * the socket, gathers each burst of bytes and passes it to DataReceive. Send writes on a new
 * thread per call. SocketStop closes the streams and socket, interrupts both threads, resets the
 * shared fields and reports Disconected. The socket, streams, clientConnected and bytesToRead are
 * shared by all these threads, and each delegate callback runs on the background thread that
 * triggered it.
 */
package ru.belribex.smart.alarmbutton.AppData;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class TcpClient {

    /**
     * Callbacks arrive on the connect, reader, send or stopping thread, never on the thread that
     * called Start or Send.
     */
    public interface TcpClientDelegate {
        void ConnectionStatus(TcpStatus status);

        void DataReceive(String string_data, byte[] data);

        void SocketError(String error_msg);
    }

    /**
     * Connection is reported by Start, Connected after a successful connect, and Disconected at
     * the end of every SocketStop.
     */
    public enum TcpStatus {
        Connection,
        Connected,
        Disconected
    }

    TcpClientDelegate delegate;
    public String serverHost;
    public int serverPort;

    private Thread threadSocket, threadCommunication;
    private Socket socket;
    private InputStream inStream;
    private OutputStream outStream;

    /**
     * Read chunk; a single read fills at most 1024 bytes.
     */
    private byte[] bufferData = new byte[1024];
    private OutBuffer bufferReceive = new OutBuffer();

    /**
     * Result of the last read, kept in a field so SocketStop can reset it to 0; a leftover -1
     * would end the next reader's loop before its first read.
     */
    private int bytesToRead = 0;

    private ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
    public boolean clientConnected = false;

    private String LOG_TAG = "TCP_CLIENT-NEW";

    /**
     * Leaves host and port unset, so connect through Start(host, port) rather than Start().
     */
    public TcpClient(TcpClientDelegate delegate) {
        this.delegate = delegate;
    }

    public TcpClient(TcpClientDelegate delegate, String host, int port) {
        this.delegate = delegate;
        this.serverHost = host;
        this.serverPort = port;
    }

    @Override
    protected void finalize() throws Throwable {
        SocketStop();
        super.finalize();
    }


    class ClientThread implements Runnable {

        @Override
        public void run() {
            try {
                // Runs on its own thread because the name lookup and connect block; the connect
                // gives up after 1500 ms.
                InetAddress serverAddr = InetAddress.getByName(serverHost);
                InetSocketAddress inetSA = new InetSocketAddress(serverAddr, serverPort);
                socket = new Socket();
                socket.connect(inetSA, 1500);

                // Set before the reading thread starts: its loop ends at once while this is false.
                clientConnected = true;

                //Запускаем поток чтения-записи в новом потоке
                threadCommunication = new Thread(new CommunicationThread());
                threadCommunication.start();

                if (delegate!=null) delegate.ConnectionStatus(TcpClient.TcpStatus.Connected);
            } catch (UnknownHostException e) {
                // Every failure path reports the message and then calls SocketStop, which also
                // reports Disconected.
                Log.e(LOG_TAG, e.getMessage());
                if (delegate!=null) delegate.SocketError(e.getMessage());
                SocketStop();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                if (delegate!=null) delegate.SocketError(e.getMessage());
                SocketStop();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                if (delegate!=null) delegate.SocketError(e.getMessage());
                SocketStop();
            }
        }
    }

    public void Start() {
        Start(serverHost, serverPort);
    }

    /**
     * Stops a live connection first, then records the endpoint and starts the connect thread. It
     * returns at once, and the outcome comes back through the delegate.
     */
    public void Start(String host, int port) {
        try {
            if (clientConnected)
                SocketStop();

            Log.e(LOG_TAG, "Start socket");
            serverHost = host;
            serverPort = port;
            if (delegate!=null) delegate.ConnectionStatus(TcpClient.TcpStatus.Connection);
            //Запускаем поток инициализации соединения
            threadSocket = new Thread(new ClientThread());
            threadSocket.start();
            // Drops any partial data left over from an earlier connection.
            bufferReceive.ClearBuff();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    class CommunicationThread implements Runnable {

        /**
         * The socket current when this reader is built, so later failures can check whether this
         * particular socket was already closed.
         */
        private final Socket ownSocket = socket;

        /**
         * Runs on the connect thread before run() starts; it takes the new socket's streams,
         * closing any left from a previous one.
         */
        public CommunicationThread() {

            try {
                if (inStream != null) inStream.close();
                inStream = socket.getInputStream();

                if (outStream != null) outStream.close();
                outStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
                if (delegate!=null) delegate.SocketError(e.getMessage());
                SocketStop();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                if (delegate!=null) delegate.SocketError(e.getMessage());
                SocketStop();
            }
        }

        @Override
        public void run() {
            try {

                // Loops until interrupted, end of stream, or clientConnected turning false; read
                // blocks until data arrives or the socket is closed.
                while (!Thread.currentThread().isInterrupted() && bytesToRead != -1 && clientConnected) {

                    bytesToRead = inStream.read(bufferData);
                    Log.d(LOG_TAG, "reads bytes : " + bytesToRead);
                    Log.d(LOG_TAG, "available with reads: " + inStream.available());
                    // A read of -1 means the peer closed its side of the stream.
                    if (bytesToRead < 0) {
                        stopIfOpen(ownSocket);
                        break;
                    } else if (bytesToRead > 0) {
                        // Copies just the bytes read into the pending buffer, together with their
                        // UTF-8 decoding.
                        byteArrayOutputStream.reset();
                        byteArrayOutputStream.write(bufferData, 0, bytesToRead);
                        String temp = byteArrayOutputStream.toString("UTF-8");
                        bufferReceive.AddToBuff(byteArrayOutputStream.toByteArray(), temp);


                        // Deliver the accumulated data once nothing more is waiting in the stream
                        if (inStream.available() <= 0) {
                            Log.d(LOG_TAG, "available: " + inStream.available());
                            // For example, 2500 bytes already waiting arrive as reads of 1024,
                            // 1024 and 452. Only after the third read does available() report 0,
                            // so DataReceive gets all 2500 at once, while bytes that land later
                            // form a separate delivery.
                            if (delegate!=null) delegate.DataReceive(bufferReceive.str_buffer, bufferReceive.buffer);
                            bufferReceive.ClearBuff();
                        }
                    }
                }
            } catch (SocketException e) {
                Log.e(LOG_TAG, "msg 8" + e.getMessage() + "----------");
                e.printStackTrace();
                stopIfOpen(ownSocket);
            } catch (IOException e) {
                Log.e(LOG_TAG, "msg 9" + e.getMessage());
                e.printStackTrace();
                stopIfOpen(ownSocket);
            } catch (Exception e) {
                Log.e(LOG_TAG, "msg 10" + e.getMessage());
                e.printStackTrace();
                stopIfOpen(ownSocket);
            }
        }
    }

    // A reader or writer whose socket was closed here was stopped by SocketStop, and a new
    // connection may already be starting after it: stopping again would tear that one down.
    private void stopIfOpen(Socket own) {
        if (own != null && !own.isClosed()) SocketStop();
    }

    /**
     * Each close, shutdown and interrupt runs only if its object exists. The finally block always
     * clears the shared state and reports Disconected, even when a close throws, so calling it on
     * a stopped client only repeats the Disconected callback.
     */
    public void SocketStop() {
        try {
            if (outStream != null) {
                outStream.close();
                Log.d(LOG_TAG, "outStream kill");
            }
            if (inStream != null) {
                inStream.close();
                Log.d(LOG_TAG, "inStream kill");
            }
            if (socket != null) {
                try {
                    // Shutdown failures are caught one by one so that close() still runs.
                    socket.shutdownInput();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage());
                }
                try {
                    socket.shutdownOutput();
                } catch (Exception ex) {
                    Log.e(LOG_TAG, ex.getMessage());
                }
                socket.close();
                Log.d(LOG_TAG, "socket exp. kill");
            }
            if (threadCommunication != null) {
                threadCommunication.interrupt();
                Log.d(LOG_TAG, "communication thread kill");
            }
            if (threadSocket != null) {
                threadSocket.interrupt();
                Log.d(LOG_TAG, "socket thread kill");
            }
            Log.d(LOG_TAG, "Socket stopping ok!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Log.d(LOG_TAG, "Stop finally");
            threadCommunication = null;
            threadSocket = null;
            outStream = null;
            inStream = null;
            socket = null;
            clientConnected = false;
            bytesToRead = 0;
            if (delegate!=null) delegate.ConnectionStatus(TcpClient.TcpStatus.Disconected);
        }
    }

    /**
     * Returns at once, and the write happens on a new thread; nothing is written if no connection
     * is open. The string is encoded with the platform default charset, which is UTF-8 on Android.
     * Each call gets its own thread, so this code does not fix the order of two quick sends.
     */
    public void Send(String sData) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (clientConnected && socket != null && outStream != null)
                    try {
                        outStream.write(sData.getBytes(), 0, sData.getBytes().length);
                        outStream.flush();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage());
                        if (delegate!=null) delegate.SocketError(e.getMessage());
                        SocketStop();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        if (delegate!=null) delegate.SocketError(e.getMessage());
                        SocketStop();
                    }
            }
        }).start();
    }

    /**
     * Same as the string form but for raw bytes; on failure it stops the client only if the socket
     * captured when this thread started is still open.
     */
    public void Send(final byte[] dataByte) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                final Socket ownSocket = socket;
                if (clientConnected && socket != null && outStream != null)
                    try {
                        outStream.write(dataByte, 0, dataByte.length);
                        outStream.flush();
                    } catch (IOException e) {
                        if (delegate!=null) delegate.SocketError(e.getMessage());
                        stopIfOpen(ownSocket);
                    } catch (Exception e) {
                        if (delegate!=null) delegate.SocketError(e.getMessage());
                        stopIfOpen(ownSocket);
                    }
            }
        }).start();
    }

    /**
     * Accumulates the bytes and decoded text of consecutive reads until the reader delivers them.
     */
    private class OutBuffer {

        public OutBuffer() {
            this.buffer = new byte[0];
            this.str_buffer = "";
        }

        public byte[] buffer;
        public String str_buffer;


        /**
         * Grows by copying into a new array of the combined length; for example, 3 buffered bytes
         * plus 2 new ones give a 5-byte array, with the new bytes at indices 3 and 4.
         */
        public void AddToBuff(byte[] add_buffer, String str_add_buffer) {
            byte[] tmpBuff = new byte[this.buffer.length + add_buffer.length];

            System.arraycopy(this.buffer, 0, tmpBuff, 0, this.buffer.length);
            System.arraycopy(add_buffer, 0, tmpBuff, this.buffer.length, add_buffer.length);

            this.buffer = tmpBuff;
            this.str_buffer += str_add_buffer;
        }

        public void ClearBuff() {
            this.buffer = new byte[0];
            this.str_buffer = "";
        }
    }
}

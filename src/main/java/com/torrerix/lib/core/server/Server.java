/*
 * Starts hosting a game as soon as a Server is constructed, and stop tears it down. The
 * constructor stores the design bytes, checksum, name and game code, then start does the work in
 * order: it picks the host address, builds a game-data source that serves those stored bytes,
 * creates the acceptor, probes for a free port, binds to it and composes the join link. stop
 * unbinds and disposes the acceptor and clears that link, so getUrl returns null afterwards.
 */
package com.torrerix.lib.core.server;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.apache.mina.core.service.IoAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.server.GameDataSource;
import torrerix.server.LuaHandlerConfig;
import torrerix.server.TorreRixServer;
import torrerix.server.instance.GameData;

/**
 * Hosts a game over a line-based MINA socket on the first non-loopback IPv4 address (or the
 * address of the system property ADDRESS_PROPERTY). The
 * constructor starts listening at once, so a constructed Server is already bound and getUrl holds
 * its join link.
 */
public class Server {

    private static final Logger log = LoggerFactory.getLogger(Server.class);

    /**
     * A system property naming the address to host on instead of the first non-loopback IPv4
     * address, e.g. 127.0.0.1 for tests and runs on one machine.
     */
    public static final String ADDRESS_PROPERTY = "torrerix.server.address";

    /**
     * Set by start and cleared by stop; a null value marks a server that is not bound, which is
     * why a second stop call does nothing.
     */
    private IoAcceptor acceptor;

    /**
     * Join link composed at the end of start; null again after stop.
     */
    private String url;
    private byte[] designBytes;
    private String md5;
    private String name;
    private String gameCode;
    private GameDataSource gameDataSource;

    public Server(byte[] designBytes, String gameMD5, String name, String gameCode) throws IOException {
        this.designBytes = designBytes;
        this.md5 = gameMD5;
        this.name = name;
        this.gameCode = gameCode;
        start();
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Walks every interface and address in the order the platform lists them and returns the first
     * non-loopback one of the requested family, treating any host address that contains ':' as
     * IPv6. For IPv6 the zone suffix after '%' is cut off and the rest is uppercased, so
     * "fe80::1%wlan0" comes back as "FE80::1". No match, or any exception during the scan, yields
     * the empty string.
     */
    public String getInetAddress(boolean getIpV4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface interfaceItem: interfaces) {
                List<InetAddress> addresses = Collections.list(interfaceItem.getInetAddresses());
                for (InetAddress addressItem: addresses) {
                    if (addressItem.isLoopbackAddress()) {
                        continue;
                    }
                    String addressItemValue = addressItem.getHostAddress();
                    boolean ipV4 = addressItemValue.indexOf(':') < 0;

                    if (getIpV4) {
                        if (ipV4) {
                            return addressItemValue;
                        }
                    } else {
                        if (!ipV4) {
                            int delimPos = addressItemValue.indexOf('%');
                            if (delimPos < 0) {
                                return addressItemValue.toUpperCase();
                            } else {
                                return addressItemValue.substring(0, delimPos).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { // exceptions are ignored
        }

        return "";
    }

    private void start() throws IOException {
        // The system property takes precedence over interface discovery; if discovery finds
        // nothing it returns "", and InetAddress.getByName resolves an empty host to the loopback
        // address.
        String ipAddress = System.getProperty(ADDRESS_PROPERTY);
        if (ipAddress == null) {
            ipAddress = getInetAddress(true);
        }

        // Every game id is answered with the same design bytes and checksum that were passed to
        // the constructor.
        this.gameDataSource = new GameDataSource() {
            @Override
            public GameData getGameData(String gameId) {
                return new GameData(designBytes, md5);
            }
        };

        LuaHandlerConfig configHandler = new LuaHandlerConfig();
        configHandler.setGameManagerThreads(5);
        acceptor = TorreRixServer.createAcceptor(this.gameDataSource, configHandler);

        // Port 0 asks the OS for a free ephemeral port on the chosen address; the probe socket is
        // closed in finally, so the acceptor can then bind that same port number.
        int port = 0;
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port, 10, Inet4Address.getByName(ipAddress));
            port = socket.getLocalPort();
            socket.setReuseAddress(true);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        InetSocketAddress address = new InetSocketAddress(Inet4Address.getByName(ipAddress), port);
        acceptor.bind(address);
        this.url = "http://game.example?n=" + URLEncoder.encode(name, "UTF-8") + "&p=S&i="
                + URLEncoder.encode(ipAddress + ":" + port, "UTF-8")
                + (gameCode != null ? "&g=" + gameCode : "");
        System.out.println("Hosting on '" + this.url + "'");
    }

    /**
     * To stop the server that is running.
     */
    public void stop() {
        // Unbinding comes before disposing so the acceptor stops accepting before its resources
        // are released; nulling acceptor and url makes a repeated call a no-op and makes getUrl
        // return null.
        if (acceptor != null) {
            acceptor.unbind();
            acceptor.dispose();
            acceptor = null;
            this.url = null;
        }
    }
}

package torrerix.server;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.service.IoAcceptor;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Starts the game server on its own, serving every .tr design of a folder under its file name
 * without ".tr" as the game id. Usage: TorreRixServer <host> <port> <folder of .tr files>
 */
public class TorreRixServer {

    public static void main(String[] args) {
        try {
            IoAcceptor acceptor = start(args[0], Integer.parseInt(args[1]), new File(args[2]));
            System.out.println("TorreRixServer: listening on " + acceptor.getLocalAddress());
        } catch (IOException e) {
            // Exits, or the game threads would keep the JVM alive without listening.
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Binds an acceptor with the game server's filter chain, serving the folder's designs, and returns it bound.
     */
    public static IoAcceptor start(String host, int port, File folder) throws IOException {
        GameDataSourceFiles gameDataSourceFiles = new GameDataSourceFiles();
        for (File file : folder.listFiles()) {
            if (file.getName().endsWith(".tr")) {
                gameDataSourceFiles.addFile(file.getName().substring(0, file.getName().length() - 3), file);
            }
        }

        IoAcceptor acceptor = createAcceptor(gameDataSourceFiles, new LuaHandlerConfig());
        acceptor.bind(new InetSocketAddress(host, port));
        return acceptor;
    }

    /**
     * An acceptor, not yet bound, with the game server's filter chain: text lines of up to
     * 1024 * 1024 bytes, matching the max read buffer, and keep-alive heartbeats. It reuses the
     * address, so a restart binds its port while the closed connections are still in TIME_WAIT.
     */
    public static IoAcceptor createAcceptor(GameDataSource gameDataSource, LuaHandlerConfig config) {
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        acceptor.setReuseAddress(true);
        TextLineCodecFactory textFactory = new TextLineCodecFactory(Charset.forName("UTF-8"));
        textFactory.setDecoderMaxLineLength(1024 * 1024);
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(textFactory));
        // After 3 seconds without writes a heartbeat is sent. A reply missing for 3 seconds is
        // only logged and does not close the session.
        KeepAliveFilter heartBeat = new KeepAliveFilter(new KeepAliveHeartbeatMessageFactory(), IdleStatus.WRITER_IDLE,
                KeepAliveRequestTimeoutHandler.LOG, 3, 3);
        // Idle events still reach the handler after the filter has used them.
        heartBeat.setForwardEvent(true);
        acceptor.getFilterChain().addLast("heart", heartBeat);
        acceptor.setHandler(new TorreRixLuaHandler(gameDataSource, config));
        acceptor.getSessionConfig().setMaxReadBufferSize(1024 * 1024);
        acceptor.getSessionConfig().setReadBufferSize(1024);
        // 6 seconds
        acceptor.getSessionConfig().setIdleTime(IdleStatus.READER_IDLE, 6);
        return acceptor;
    }
}

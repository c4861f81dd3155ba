/*
 * Supplies MINA's keep-alive filter with heartbeat messages in the "HeartbeatMessage|<json>" text
 * form, and turns each reply into a latency value stored on the session's player. Requests carry
 * the sender's millisecond tick, and the reply is expected to carry that tick back.
 */
package torrerix.server;

import com.google.gson.Gson;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import torrerix.comms.message.HeartbeatMessage;
import torrerix.utils.GsonUtils;

public class KeepAliveHeartbeatMessageFactory implements KeepAliveMessageFactory {


    private static Logger log = LoggerFactory.getLogger(KeepAliveHeartbeatMessageFactory.class);

    static final Gson gson = GsonUtils.createGsonBuilder().create();

    /**
     * Both checks match the same prefix, so any heartbeat string counts as both request and
     * response; a message that is not a String fails the cast.
     */
    @Override
    public boolean isRequest(IoSession session, Object message) {
        return ((String) message).startsWith("HeartbeatMessage|");
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        return ((String) message).startsWith("HeartbeatMessage|");
    }

    @Override
    public Object getRequest(IoSession session) {
        System.out.println(">Heartbeat");
        HeartbeatMessage request = new HeartbeatMessage();
        // Milliseconds from the monotonic nanoTime clock, comparable only with later readings in
        // this same JVM.
        request.tick = System.nanoTime() / 1000000;
        try {
            return "HeartbeatMessage|" + gson.toJson(request);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public Object getResponse(IoSession session, Object message) {
        System.out.println("<Heartbeat");
        try {
            String stringMessage = (String) message;
            stringMessage = stringMessage.substring(stringMessage.indexOf("|") + 1);
            HeartbeatMessage response = gson.fromJson(stringMessage, HeartbeatMessage.class);

            // Half the round trip: sent at tick 1000 and answered at 1080 gives 40 ms.
            long latency = ((System.nanoTime() / 1000000) - response.tick) / 2;
            SessionModel sessionModel = (SessionModel) session.getAttribute(TorreRixLuaHandler.SESSION_MODEL_KEY);
            sessionModel.getPlayerInstance().putValue(false, "latency", latency);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

}

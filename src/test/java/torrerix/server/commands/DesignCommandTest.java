/*
 * Checks that DesignCommand, given a game lookup that returns null and null for its unused
 * arguments, throws nothing and leaves the session model's design bytes and game id unset.
 */
package torrerix.server.commands;

import static org.junit.Assert.assertNull;

import org.apache.mina.core.session.DummySession;
import org.junit.Test;

import torrerix.comms.message.DesignMessage;
import torrerix.server.SessionModel;

public class DesignCommandTest {

    @Test
    public void unknownGameIdIsRefusedWithoutFailing() {
        DummySession session = new DummySession();
        SessionModel model = new SessionModel(session);
        DesignMessage message = new DesignMessage();
        message.gameId = "missing";
        new DesignCommand(gameId -> null).processCommand(null, null, session, model, message);
        assertNull(model.getDesignBytes());
        assertNull(model.getGameId());
    }
}

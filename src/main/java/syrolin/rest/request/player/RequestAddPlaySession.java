/*
 * Request body wrapping a single PlaySession to add; the getter returns the same object the setter
 * received.
 */
package syrolin.rest.request.player;

import syrolin.beans.PlaySession;
import syrolin.rest.request.Request;

public class RequestAddPlaySession extends Request {
    private static final long serialVersionUID = 1L;

    private PlaySession playSession;

    public PlaySession getPlaySession() {
        return playSession;
    }

    public void setPlaySession(PlaySession playSession) {
        this.playSession = playSession;
    }
}

/*
 * Request body holding one Arcade with the values for an update; the getter returns the same
 * object that was set.
 */
package syrolin.rest.request.arcade;

import syrolin.beans.Arcade;
import syrolin.rest.request.Request;

public class RequestUpdateArcade extends Request {
    private static final long serialVersionUID = 1L;

    private Arcade arcade;

    public Arcade getArcade() {
        return arcade;
    }

    public void setArcade(Arcade arcade) {
        this.arcade = arcade;
    }
}

/*
 * Request body holding a single Arcade to add; the setter stores it and the getter returns that
 * same reference.
 */
package syrolin.rest.request.arcade;

import syrolin.beans.Arcade;
import syrolin.rest.request.Request;

public class RequestAddArcade extends Request {
    private static final long serialVersionUID = 1L;

    private Arcade arcade;

    public Arcade getArcade() {
        return arcade;
    }

    public void setArcade(Arcade arcade) {
        this.arcade = arcade;
    }
}

/*
 * Response subtype returning one Arcade payload. Its Issue constructor yields a failure with the
 * arcade left null.
 */
package syrolin.rest.response.arcade;

import syrolin.beans.Arcade;
import syrolin.rest.response.Response;

/**
 * Response to an update arcade request
 */
public class ResponseUpdateArcade extends Response
{
    private static final long serialVersionUID = 1L;
    private Arcade arcade;

    public ResponseUpdateArcade() {
    }

    public ResponseUpdateArcade(Response.Issue issue) {
        super(issue);
    }

    public Arcade getArcade() {
        return arcade;
    }

    public void setArcade(Arcade arcade) {
        this.arcade = arcade;
    }
}

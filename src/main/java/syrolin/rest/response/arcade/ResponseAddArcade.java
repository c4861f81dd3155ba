/*
 * Response subtype adding one Arcade payload to the inherited status fields. The Issue constructor
 * builds a failure whose arcade stays null.
 */
package syrolin.rest.response.arcade;

import syrolin.beans.Arcade;
import syrolin.rest.response.Response;

/**
 * Response for adding a new arcade
 */
public class ResponseAddArcade extends Response
{
    private static final long serialVersionUID = 1L;

    private Arcade arcade;

    public ResponseAddArcade() {
    }

    public ResponseAddArcade(Issue issue) {
        super(issue);
    }

    public Arcade getArcade() {
        return arcade;
    }

    public void setArcade(Arcade arcade) {
        this.arcade = arcade;
    }
}

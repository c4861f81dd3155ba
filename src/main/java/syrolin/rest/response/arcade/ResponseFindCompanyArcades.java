/*
 * Response subtype holding a list of Arcade items. Like its siblings, a response built from an
 * Issue reports failure with the list left null.
 */
package syrolin.rest.response.arcade;

import java.util.List;

import syrolin.beans.Arcade;
import syrolin.rest.response.Response;

public class ResponseFindCompanyArcades extends Response
{
    private static final long serialVersionUID = 1L;
    private List<Arcade> arcades;

    public ResponseFindCompanyArcades() { }
    public ResponseFindCompanyArcades(Issue issue) {
        super(issue);
    }

    public List<Arcade> getArcades() {
        return arcades;
    }

    public void setArcades(List<Arcade> arcades) {
        this.arcades = arcades;
    }

}

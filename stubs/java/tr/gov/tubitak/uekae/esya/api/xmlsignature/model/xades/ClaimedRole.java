// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature.model.xades;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.Context;

public class ClaimedRole {
    private final String role;

    public ClaimedRole(Context context, String role) {
        this.role = role;
    }
}

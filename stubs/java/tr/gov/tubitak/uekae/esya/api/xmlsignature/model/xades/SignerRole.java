// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature.model.xades;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.Context;

public class SignerRole {
    private final ClaimedRole[] claimedRoles;

    public SignerRole(Context context, ClaimedRole[] claimedRoles) {
        this.claimedRoles = claimedRoles;
    }
}

// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature.model;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.Context;

public class Transform {
    private final String algorithm;

    public Transform(Context context, String algorithm) {
        this.algorithm = algorithm;
    }
}

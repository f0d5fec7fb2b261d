// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.xmlsignature.model;

import java.util.ArrayList;
import java.util.List;

import tr.gov.tubitak.uekae.esya.api.xmlsignature.Context;

public class Transforms {
    private final List<Transform> transforms = new ArrayList<>();

    public Transforms(Context context) {
    }

    public void addTransform(Transform transform) {
        transforms.add(transform);
    }
}

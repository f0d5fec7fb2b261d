// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.common.crypto;

import tr.gov.tubitak.uekae.esya.api.common.ESYAException;

public interface BaseSigner {
    byte[] sign(byte[] data) throws ESYAException;
}

// Stand-in for the licensed XAdES/smart-card signing library (see README): called members only.
package tr.gov.tubitak.uekae.esya.api.common;

public class ESYAException extends Exception {
    public ESYAException(String message) {
        super(message);
    }
}

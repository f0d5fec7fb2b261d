/*
 * Answers JAAS callbacks by filling each PasswordCallback with the PIN given at construction; any
 * other callback type is only logged and left unanswered, with no UnsupportedCallbackException
 * raised.
 */
package io.alrania.gib.common;

import java.io.IOException;
import java.util.logging.Logger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class GUICallbackHandler implements CallbackHandler {

    private static Logger log = Logger.getLogger(GUICallbackHandler.class.getName());

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    private String pin;

    public GUICallbackHandler() {
    }

    public GUICallbackHandler(final String pinStr) {
        this.pin = pinStr;
    }

    @Override
    public final void handle(final Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            final Callback callback = callbacks[i];
            // Logs each callback's index and class, so the order of the requests shows in the log.
            log.info("   " + i + ">" + callback.getClass().getName());
            if (callback instanceof PasswordCallback) {
                final PasswordCallback pc = (PasswordCallback) callback;
                pc.setPassword(pin.toCharArray());
            } else {
                log.info("  Unknown Callback!!!");
            }
        }
    }
}

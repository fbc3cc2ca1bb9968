/*
 * Thin bridge class. The constructor passes the SASLAuthentication up unchanged, and the
 * three-argument authenticate only forwards its arguments. All exchange logic, and every
 * exception, comes from Smack's own class.
 */
package org.jivesoftware.smack.sasl2;

import java.io.IOException;

import org.apache.harmony.javax.security.auth.callback.CallbackHandler;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;

/**
 * 说明:登陆认证机制基类
 * <p/>
 * Base of the app's SASL mechanisms. It extends Smack's own SASLMechanism, so a subclass can be
 * registered with SASLAuthentication.registerSASLMechanism and runs Smack's SASL exchange; the
 * nested AuthMechanism and Response packets are Smack's. It adds the authenticate overload that
 * takes the Harmony CallbackHandler the subclasses name, handing it on to Smack's.
 */
public abstract class SASLMechanism extends org.jivesoftware.smack.sasl.SASLMechanism {

    public SASLMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    /**
     * Declares IOException and XMPPException so callers handle whatever the inherited method
     * throws; this class keeps no state between the call and later server challenges.
     */
    public void authenticate(String username, String host, CallbackHandler cbh) throws IOException, XMPPException {
        super.authenticate(username, host, cbh);
    }
}

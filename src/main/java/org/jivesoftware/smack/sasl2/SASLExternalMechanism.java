/*
 * Supplies the mechanism name "EXTERNAL"; every other step of the exchange is inherited unchanged
 * from SASLMechanism.
 */
package org.jivesoftware.smack.sasl2;

import org.jivesoftware.smack.SASLAuthentication;

/**
 * 说明:使用外部机制登陆方式
 * <p/>
 * Title: SASLExternalMechanism.java
 */

public class SASLExternalMechanism extends SASLMechanism {

    public SASLExternalMechanism(SASLAuthentication saslAuthentication) {
        super(saslAuthentication);
    }

    @Override
    protected String getName() {
        return "EXTERNAL";
    }
}

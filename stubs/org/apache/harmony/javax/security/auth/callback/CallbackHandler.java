/*
 * Stand-in for the Apache Harmony port of javax.security.auth.callback (as bundled with Android
 * XMPP builds), which no jar on the classpath holds; Smack 3.2.1 uses javax.security.auth.callback.
 * It mirrors javax.security.auth.callback.CallbackHandler by extending it, so a handler of this
 * type can be passed on to Smack. The app's sasl2 code only names the type.
 */
package org.apache.harmony.javax.security.auth.callback;

public interface CallbackHandler extends javax.security.auth.callback.CallbackHandler {
}

/*
 * HandlerBase subtype that stores the given Android Handler in the inherited handler field.
 */
package app.crypto;

import android.os.Handler;

public class HandlerCallback extends HandlerBase {

    public HandlerCallback(Handler h) {
        this.handler = h;
    }
}

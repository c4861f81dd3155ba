/*
 * Request body carrying one PushNotification to be sent, stored by reference and returned
 * unchanged by its getter.
 */
package syrolin.rest.request.messaging;

import syrolin.beans.PushNotification;
import syrolin.rest.request.Request;

public class RequestSendPushNotification extends Request {
    private static final long serialVersionUID = 1L;

    private PushNotification pushNotification;

    public PushNotification getPushNotification() {
        return pushNotification;
    }

    /**
     * Null is accepted without a check.
     */
    public void setPushNotification(PushNotification pushNotification) {
        this.pushNotification = pushNotification;
    }
}

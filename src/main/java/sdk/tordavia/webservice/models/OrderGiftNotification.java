/*
 * Plain record of one gift notification: when it was sent, who received it, and the sender's name
 * and message.
 */
package sdk.tordavia.webservice.models;

import java.util.Date;

public class OrderGiftNotification {
    public Date Notified;
    public String RecipientEmail;
    public String RecipientName;
    public String SenderMessage;
    public String SenderName;
}

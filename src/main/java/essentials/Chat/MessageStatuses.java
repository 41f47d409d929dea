/*
 * Holds the status strings stored on chat rows. The adapter compares against Sent and Not
 * delivered to decide labels and resend.
 */
package essentials.Chat;

public class MessageStatuses {

    public static final String MESSAGE_STATUS_SENT = "Sent";
    public static final String MESSAGE_STATUS_RECEIVED = "Received";
    public static final String MESSAGE_STATUS_DELIVERED = "Delivered";
    public static final String MESSAGE_STATUS_NOT_DELIVERED = "Not delivered";
    public static final String MESSAGE_STATUS_AUTO_SOS = "Auto SOS";

}

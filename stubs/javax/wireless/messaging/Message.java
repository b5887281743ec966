/*
 * Stand-in for the JSR-120 (Wireless Messaging API) type, which no registry serves: only the
 * members that app.registration.SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {

	void setAddress(String address);
}

package de.normeza.can.canusb;

/**
 * Receives every frame of a channel, called from the driver's thread.
 */
public interface ReceiveCallback
{
	public void callback(CANMessage msg);
}

package de.normeza.can.tinycan;

/**
 * Receives every frame of a channel, called from the driver's event thread.
 */
public interface ReceiveCallback
{
	public void callback(CANMessage msg);
}

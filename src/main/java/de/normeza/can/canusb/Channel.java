package de.normeza.can.canusb;

import com.sun.jna.Pointer;

/**
 * An open channel of a CANUSB adapter.
 */
public class Channel
{
	private int handle;
	private boolean closed = false;
	/** Kept so that the native callback is not garbage collected while the driver holds it */
	private Library.Driver.ReceiveFunction receiveFunction;

	Channel(int handle)
	{
		this.handle = handle;
	}

	public void write(CANMessage msg) throws CANUSBException
	{
		CANUSBException.check(Library.driver().canusb_Write(this.handle, new CANMsg(msg)), "canusb_Write");
	}

	/**
	 * @param callback receives every frame from the driver's thread; null removes it
	 */
	public void setReceiveCallBack(final ReceiveCallback callback) throws CANUSBException
	{
		Library.Driver.ReceiveFunction function = null;
		if (callback != null)
		{
			function = new Library.Driver.ReceiveFunction()
			{
				@Override
				public void invoke(Pointer msg)
				{
					callback.callback(new CANMsg(msg));
				}
			};
		}
		CANUSBException.check(Library.driver().canusb_setReceiveCallBack(this.handle, function), "canusb_setReceiveCallBack");
		this.receiveFunction = function;
	}

	public Status getStatus() throws CANUSBException
	{
		return new Status(CANUSBException.check(Library.driver().canusb_Status(this.handle), "canusb_Status"));
	}

	/**
	 * Close the channel; closing it again does nothing.
	 */
	public void close() throws CANUSBException
	{
		if (!this.closed)
		{
			CANUSBException.check(Library.driver().canusb_Close(this.handle), "canusb_Close");
			this.closed = true;
			this.receiveFunction = null;
		}
	}

	@Override
	public String toString()
	{
		return "#" + this.handle;
	}
}

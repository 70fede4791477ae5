package de.normeza.can.tinycan;

import com.sun.jna.Pointer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An open Tiny-CAN adapter at a driver index.
 */
public class Channel
{
	private static final short EVENT_ENABLE_RX_MESSAGES = 0x0008;

	/** Channels with a receive callback, by index: the driver has one receive event for all */
	private static final Map<Integer, Channel> receiving = new ConcurrentHashMap<Integer, Channel>();

	/** The driver's receive event: read the waiting frames of that index */
	private static final Library.Driver.RxEvent RX_EVENT = new Library.Driver.RxEvent()
	{
		@Override
		public void invoke(int index, Pointer msg, int count)
		{
			Channel channel = receiving.get(index);
			if (channel != null)
				channel.receive();
		}
	};

	private Library.Driver driver;
	private int index;
	private volatile ReceiveCallback receiveCallback;
	private boolean closed = false;

	Channel(Library.Driver driver, int index)
	{
		this.driver = driver;
		this.index = index;
	}

	public int getIndex()
	{
		return this.index;
	}

	public void write(CANMessage msg) throws TinyCANException
	{
		Library.check(this.driver.CanTransmit(this.index, new TCanMsg(msg), 1), "CanTransmit");
	}

	/**
	 * @param callback receives every frame from the driver's event thread; null removes it
	 */
	public void setReceiveCallBack(ReceiveCallback callback) throws TinyCANException
	{
		this.receiveCallback = callback;
		if (callback == null)
		{
			receiving.remove(this.index);
		}
		else
		{
			receiving.put(this.index, this);
			this.driver.CanSetRxEventCallback(RX_EVENT);
			this.driver.CanSetEvents(EVENT_ENABLE_RX_MESSAGES);
		}
	}

	private void receive()
	{
		TCanMsg msg = new TCanMsg();
		while (this.driver.CanReceive(this.index, msg, 1) > 0)
		{
			ReceiveCallback callback = this.receiveCallback;
			if (callback != null)
				callback.callback(msg);
			msg = new TCanMsg();
		}
	}

	public Status getStatus() throws TinyCANException
	{
		TDeviceStatus status = new TDeviceStatus();
		Library.check(this.driver.CanGetDeviceStatus(this.index, status), "CanGetDeviceStatus");
		return new Status(status);
	}

	/**
	 * Close the adapter; closing it again does nothing.
	 */
	public void close() throws TinyCANException
	{
		if (!this.closed)
		{
			receiving.remove(this.index);
			Library.check(this.driver.CanDeviceClose(this.index), "CanDeviceClose");
			this.closed = true;
		}
	}
}

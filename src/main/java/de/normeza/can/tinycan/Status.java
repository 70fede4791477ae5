package de.normeza.can.tinycan;

/**
 * Device status: driver status (6 device open, 8 CAN bus running), CAN status (0 OK, 1 error,
 * 2 warning, 3 passive, 4 bus off) and FIFO status (0 OK, 1-3 overruns).
 */
public class Status
{
	private static final int DRV_STATUS_CAN_RUN = 8;

	private int drvStatus;
	private int canStatus;
	private int fifoStatus;

	Status(TDeviceStatus status)
	{
		this.drvStatus = status.DrvStatus;
		this.canStatus = status.CanStatus;
		this.fifoStatus = status.FifoStatus;
	}

	/**
	 * @return true while the CAN bus runs without errors and overruns
	 */
	public boolean isOK()
	{
		return this.drvStatus == DRV_STATUS_CAN_RUN && this.canStatus == 0 && this.fifoStatus == 0;
	}

	@Override
	public String toString()
	{
		return "Driver " + this.drvStatus + ", CAN " + this.canStatus + ", FIFO " + this.fifoStatus;
	}
}

/*
 * Starts a CAN-to-network gateway, on Windows only. It loads the CANUSB and Tiny-CAN native
 * libraries and reads command-line options. It then opens a CANUSB adapter, or falls back to a
 * Tiny-CAN adapter when none is found. Once a gateway exists, a shutdown hook is registered to
 * close it, and the main thread loops about every 100 ms: every 10 s it logs the gateway status,
 * and every 10 s it checks whether any device UIDs were recorded, writing a bootloader message
 * through the device when none were. The hook's shutdown flag stops health checks once closing has
 * begun, and nested finally blocks close the gateway and unload both libraries in reverse load
 * order on every exit path.
 */
package de.normeza.cs2can.gateway;

import com.sun.jna.Platform;

import de.normeza.can.canusb.Adapter;
import de.normeza.can.canusb.AdapterIterator;
import de.normeza.can.canusb.CANUSBException;
import de.normeza.can.canusb.Library;
import de.normeza.can.tinycan.TinyCANException;
import de.normeza.cs2can.CS2CANGateway;
import de.normeza.cs2can.Status;
import de.normeza.cs2can.canusb.CANUSBDevice;
import de.normeza.cs2can.canusb.CANUSBGateway;
import de.normeza.cs2can.tinycan.TinyCANGateway;
import de.normeza.cs2udp.CS2CANException;
import de.normeza.cs2udp.CS2CANMessage;
import de.normeza.cs2udp.Command;
import de.normeza.cs2udp.DirectCommand;

import java.io.File;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;

/**
 * Gateway application that supports multiple hardware interface gateways.
 *
 */
public class UniversalGateway {
	
	/**
	 * Milliseconds between gateway status log entries in the main loop.
	 */
	private static final long CANSTATUSTIME = 10000;
	/**
	 * Milliseconds between checks for recorded device UIDs.
	 */
	private static final long MS2STATUSTIME = 10000;
	
	private CS2CANGateway gateway;
	
	/**
	 * Runs on JVM shutdown, for example after Control+C, and closes the gateway from the hook
	 * thread while the main loop may still be running.
	 */
	private static class ShutdownHook extends Thread {
		/**
		 * Volatile because the hook thread writes it and the main thread reads it on each loop
		 * pass.
		 */
		private volatile boolean isShutDown = false;
		private CS2CANGateway gateway;
		
		protected ShutdownHook(CS2CANGateway gateway) {
			this.gateway = gateway;
		}
		
		@Override
		public void run() {
			// Set before closing so the main loop stops calling healthCheck on a gateway that is
			// being closed.
			isShutDown = true;
			try {
				gateway.close();
			} catch (CS2CANException e) {
				System.err.println("FATAL: Can't close CANUSB gateway properly!");
				e.printStackTrace();
			}
			System.out.println("INFO: CANUSB gateway terminated.");
		}
		
		boolean isShutDown() {
			return isShutDown;
		}
	};
	
	/**
	 * Start gateway and try to connect to a known CAN device.
	 *
	 * @param args arguments (@see println output on startup)
	 * @throws SocketException on network exception
	 * @throws CANUSBException on adapter exception
	 * @throws UnknownHostException on unknown host exception
	 * @throws TinyCANException on TinyCAN adapter exception
	 */
	public static void main(String[] args) throws SocketException, CANUSBException, UnknownHostException, TinyCANException {
		
		System.out.println("###############################");
		System.out.println("# GB2UDP Gateway V1.0.1005    #");
		System.out.println("# (C) 2015 by Jan Beispiel    #");
		System.out.println("#  @see project.example       #");
		System.out.println("###############################");
		System.out.println();
		System.out.println("CS2CAN     V1.0.1005");
		System.out.println("CS2UDP     V1.0.1003");
		System.out.println("CANUSBJNA  V0.3.1003");
		System.out.println("TinyCANJNA V0.1.1003");
		System.out.println("JNA        V4.1.0");
		System.out.println("JNA NATIVE V4.0.0");
		System.out.println();
		
		StatusLogger statusLogger = new DefaultStatusLogger();
		statusLogger.logStatus(Status.RECOVERY, "GB2UDP loading...");
		
		if (Platform.isWindows()) {
			
			// The CANUSB library is loaded outside the try, so its unload in the outermost finally
			// runs only if loading succeeded, and it runs last.
			Library.load();
			try {
				de.normeza.can.tinycan.Library.load();
				String serialNumber = null;
				boolean logCANcmd = false;
				int argPos = 0;
				try {
					// Options are read left to right; an option with a value consumes the
					// following argument by advancing argPos a second time.
					while (argPos < args.length) {
						String arg = args[argPos++];
						try {
							switch (arg) {
								case "-sn": {
									serialNumber = args[argPos++];
									break;
								}
								case "-jnaLibraryPath": {
									String jnaLibraryPath = System.getProperty("jna.library.path");
									// The given path goes before any existing value, so C:\lib
									// with an existing D:\jna gives C:\lib;D:\jna with the Windows
									// separator.
									String jnaLibraryPathUpdate = args[argPos++];
									if (jnaLibraryPath != null) {
										jnaLibraryPathUpdate += File.pathSeparator + jnaLibraryPath;
									}
									System.setProperty("jna.library.path", jnaLibraryPathUpdate);
									System.out.println("Property jna.library.path set to: " + jnaLibraryPathUpdate);
									break;
								}
								case "-logcancmd": {
									logCANcmd = true;
									System.out.println("Logging CAN commands to STDOUT...");
									break;
								}
								default: {
									// Unknown options are reported and skipped, and parsing
									// continues.
									System.err.println("RECOVERY: Unkown argument \"" + arg + "\"!");
								}
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							// Reached when a value option comes last: argPos has already passed
							// the array end, so the loop stops.
							System.err.println("RECOVERY: Missing parameter for option \"" + arg + "\"!");
						}
					}
					
					CS2CANGateway gateway = null;
					try {
						Adapter adapterToUse = null;
						// A given serial number is searched among CANUSB adapters first and then
						// among Tiny-CAN adapters.
						if (serialNumber == null) {
							System.out.println("No serial number specified - searching for CANUSB adapter with " + CANUSBDevice.BITRATE + " kbps...");
							try {
								AdapterIterator adapters = new AdapterIterator(CANUSBDevice.BITRATE);
								adapterToUse = adapters.next();
								gateway = new CANUSBGateway(adapterToUse, statusLogger, logCANcmd);
							} catch (NoSuchElementException e) {
								System.out.println("No CANUSB adapter found!");
							}
						} else {
							System.out.println("Searching for CANUSB # " + serialNumber + " with " + CANUSBDevice.BITRATE + " kbps...");
							try {
								AdapterIterator adapters = new AdapterIterator(CANUSBDevice.BITRATE);
								adapterToUse = adapters.next(serialNumber);
								gateway = new CANUSBGateway(adapterToUse, statusLogger, logCANcmd);
							} catch (NoSuchElementException e) {
								System.out.println("No CANUSB # " + serialNumber + " found!");
							}
						}
						// Tiny-CAN adapters are tried only when no CANUSB gateway could be built.
						if (gateway == null) {
							de.normeza.can.tinycan.Adapter tinyCANToUse = null;
							if (serialNumber == null) {
								System.out.println("No serial number specified - searching for Tiny-CAN adapter...");
								try {
									de.normeza.can.tinycan.AdapterIterator adapters = new de.normeza.can.tinycan.AdapterIterator();
									tinyCANToUse = adapters.next();
									gateway = new TinyCANGateway(tinyCANToUse, statusLogger, logCANcmd);
								} catch (NoSuchElementException e) {
									System.out.println("No Tiny-CAN adapter found!");
								}
							} else {
								System.out.println("Searching for Tiny-CAN # " + serialNumber + "...");
								try {
									de.normeza.can.tinycan.AdapterIterator adapters = new de.normeza.can.tinycan.AdapterIterator();
									tinyCANToUse = adapters.next(serialNumber);
									gateway = new TinyCANGateway(tinyCANToUse, statusLogger, logCANcmd);
								} catch (NoSuchElementException e) {
									System.out.println("No Tiny-CAN # " + serialNumber + " found!");
								}
							}
						}
						if (gateway == null) {
							statusLogger.logStatus(Status.FATAL, "No CAN adapter found!");
							// Returning here still runs both finally blocks, so the libraries are
							// unloaded.
							return;
						}
						
						System.out.println("Initializing CS2CAN Gateway to " + gateway.getDevice() + "...");
						
						ShutdownHook shutdownHook = new ShutdownHook(gateway);
						// Registered only after a gateway exists, so the hook always has one to
						// close.
						Runtime.getRuntime().addShutdownHook(shutdownHook);
						
						System.out.println("Gateway with hash 0x" + Integer.toHexString(gateway.getHash()) + " up and running...");
						System.out.println("Local Network Adresses:");
						String localHost = InetAddress.getLocalHost().getHostName();
						for (InetAddress ia : InetAddress.getAllByName(localHost)) {
							System.out.println("\t" + ia);
						}
						System.out.println("Press [Control+C] to stop CS2CAN Gateway...");
						
						try {
							// initial ping to see if we have an adapter...
							gateway.getDevice().ping();
							
							// goon is not changed inside the loop, so the loop ends only when an
							// exception leaves it, which runs the cleanup below.
							boolean goon = true;
							// Zero makes the first pass log the status at once. The UID check
							// starts from the current time, so it first runs after 10 s.
							long lastCANStatusTimeStamp = 0;
							long lastMS2StatusTimeStamp = System.currentTimeMillis();
							
							do {
								// update status if needed
								long now = System.currentTimeMillis();
								if (now - lastCANStatusTimeStamp >= CANSTATUSTIME) {
									Status status = gateway.getStatus();
									statusLogger.logStatus(status, "CANUSB status is " + status);
									lastCANStatusTimeStamp = now;
								}
								if (now - lastMS2StatusTimeStamp >= MS2STATUSTIME) {
									// An empty set means no device UID was recorded during the
									// last interval.
									if (gateway.getUIDsInUse().isEmpty()) {
										// no devices seen: send bootloader message to the Gleisbox
										statusLogger.logStatus(Status.RECOVERY, "No devices detected, sending magic to Gleisbox...");
										// A fixed five-byte payload, sent with the bootloader
										// command and the gateway's own hash.
										byte[] data = new byte[]{0, 0, 0, 0, 0x11};
										CS2CANMessage magic = new DirectCommand((byte) 0, Command.BOOTLOADER_CAN.getID(), false, gateway.getHash(), data);
										gateway.getDevice().writeMessage(magic);
										System.out.println(magic);
									} else {
										statusLogger.logStatus(Status.FINE, "Devices detected.");
									}
									// Cleared so that the next check sees only UIDs recorded in
									// the following interval.
									gateway.getUIDsInUse().clear();
									gateway.getDevice().ping();
									lastMS2StatusTimeStamp = now;
								}
								try {
									// Paces the loop to about ten passes per second; an
									// interruption only shortens one pause.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									// don't care
								}
								// sanity stuff...
								if (!shutdownHook.isShutDown()) {
									// Skipped once the hook has run, since the hook closes the
									// gateway on its own thread.
									gateway.healthCheck();
								}
							} while (goon);
							
							statusLogger.logStatus(Status.FATAL, "CANUSB gateway ends unexpectedly!");
						} finally {
							try {
								// Removing the hook first keeps it from closing the gateway again
								// at JVM exit. If shutdown is already under way, this throws
								// IllegalStateException, and the inner finally still closes the
								// gateway.
								Runtime.getRuntime().removeShutdownHook(shutdownHook);
							} finally {
								gateway.close();
							}
						}
						
					} catch (CS2CANException e) {
						// Gateway construction failures and device errors in the loop end up here,
						// after any close done by the finally block above.
						statusLogger.logStatus(Status.FATAL, "Can't initialize gateway! " + e);
						e.printStackTrace();
					}
				} finally {
					// Unloaded before the CANUSB library, which reverses the load order.
					de.normeza.can.tinycan.Library.unload();
				}
			} finally {
				Library.unload();
			}
		} else {
			// On other platforms no library is loaded and main returns.
			System.err.println("FATAL: Gateway does not support this platform!");
		}
	}

}

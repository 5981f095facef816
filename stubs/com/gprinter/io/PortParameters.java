/* Stand-in for the printer SDK's PortParameters: which port a printer is reached on (Bluetooth
 * address and port type; 4 = Bluetooth). */
package com.gprinter.io;

public class PortParameters {

	private String bluetoothAddr;
	private int portType;

	public String getBluetoothAddr() {
		return bluetoothAddr;
	}

	public void setBluetoothAddr(String bluetoothAddr) {
		this.bluetoothAddr = bluetoothAddr;
	}

	public int getPortType() {
		return portType;
	}

	public void setPortType(int portType) {
		this.portType = portType;
	}
}

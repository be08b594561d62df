/*
 * An immutable UDS telegram: source address, target address and data.
 */
package com.torvatec.fat.hsfz;

import com.torvatec.fat.base.ByteArrayUtil;

import java.util.Arrays;

public class UDSTelegram implements IUDSTelegram {

	private final byte sourceAddress;
	private final byte targetAddress;
	private final byte[] data;

	public UDSTelegram(byte sourceAddress, byte targetAddress, byte[] data) {
		this.sourceAddress = sourceAddress;
		this.targetAddress = targetAddress;
		// The array is cloned here and again in getData, so later changes to the caller's array or
		// to a returned copy never reach the telegram.
		this.data = data.clone();
	}

	@Override
	public byte getSourceAddress() {
		return sourceAddress;
	}

	@Override
	public byte getTargetAddress() {
		return targetAddress;
	}

	@Override
	public byte[] getData() {
		return data.clone();
	}

	@Override
	public String toString(int maxDataBytes) {
		// The data is cut only when a limit is given and is below its length. For example, data 62
		// F1 90 41 from 10 to F4 with maxDataBytes 2 gives "10 -> F4 : 62 F1 ...", while -1 or 4
		// shows all four bytes with no marker.
		boolean cut = maxDataBytes >= 0 && maxDataBytes < data.length;
		byte[] shown = cut ? Arrays.copyOf(data, maxDataBytes) : data;
		return ByteArrayUtil.toHexString(sourceAddress) + " -> " + ByteArrayUtil.toHexString(targetAddress) + " : "
				+ ByteArrayUtil.toHexString(shown) + (cut ? " ..." : "");
	}

	@Override
	public String toString() {
		return toString(-1);
	}
}

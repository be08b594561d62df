/*
 * The fixed services that a user may type by name. Each dissects its own positive response into a
 * line of text, and its negative responses as Dissectors does.
 */
package com.torvatec.fat.uds.dissectors;

import com.torvatec.fat.base.ByteArrayUtil;
import com.torvatec.fat.hsfz.IUDSTelegram;
import com.torvatec.fat.uds.UDSJobParameter;
import com.torvatec.fat.uds.params.NamedUDSJobParameter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Services {

	/** session names; 0x41 is the coding session chosen here from the manufacturer range 0x40-0x5F */
	private static final Map<Integer, String> SESSIONS = Map.of(0x01, "defaultSession", 0x02, "programmingSession",
			0x03, "extendedDiagnosticSession", 0x41, "codingSession");

	public static final IFixedService DSC_DS = new FixedService("DSC_DS", "1001", Services::session);
	public static final IFixedService DSC_PS = new FixedService("DSC_PS", "1002", Services::session);
	public static final IFixedService DSC_ES = new FixedService("DSC_ES", "1003", Services::session);
	public static final IFixedService DSC_CS = new FixedService("DSC_CS", "1041", Services::session);

	/*
	 * One energy-mode routine with three options. ISO 14229-1 leaves routine ids 0x0200-0xDFFF to
	 * the manufacturer: 0x0F0C is chosen here for the energy mode, 0x0203 for the check of the
	 * programming preconditions. 0xFF01 is the standard's checkProgrammingDependencies.
	 */
	public static final IFixedService RCS_SetEnergyModeDefault = new FixedService("RCS_SetEnergyModeDefault",
			"31010F0C00", Services::routine);
	public static final IFixedService RCS_SetEnergyModeFlash = new FixedService("RCS_SetEnergyModeFlash",
			"31010F0C01", Services::routine);
	public static final IFixedService RCS_SetExtendedModeFlash = new FixedService("RCS_SetExtendedModeFlash",
			"31010F0C02", Services::routine);
	public static final IFixedService RCS_CheckProgDeps = new FixedService("RCS_CheckProgDeps", "3101FF01",
			Services::routine);
	public static final IFixedService RCS_CPPC = new FixedService("RCS_CPPC", "31010203", Services::routine);

	public static final IFixedService DTCOff = new FixedService("DTCOff", "8502",
			d -> "DTC setting " + ((d[1] & 0x7F) == 1 ? "on" : "off"));
	/** enableRxAndDisableTx of normalCommunicationMessages */
	public static final IFixedService DNMT = new FixedService("DNMT", "280101",
			d -> "communication control " + ByteArrayUtil.toHexString(d[1]) + " accepted");
	public static final IFixedService RTE = new FixedService("RTE", "37", d -> "transfer exit accepted");

	static final List<IFixedService> ALL = List.of(DSC_DS, DSC_PS, DSC_ES, DSC_CS, RCS_SetEnergyModeDefault,
			RCS_SetEnergyModeFlash, RCS_SetExtendedModeFlash, RCS_CheckProgDeps, RCS_CPPC, DTCOff, DNMT, RTE);

	private Services() {
	}

	/** 50 ss P2 P2*: the session entered, with P2 in ms and P2* in units of 10 ms */
	private static String session(byte[] d) {
		String line = "session " + SESSIONS.getOrDefault(d[1] & 0x7F, ByteArrayUtil.toHexString(d[1])) + " entered";
		if (d.length >= 6) {
			line += ", P2 " + word(d, 2) + " ms, P2* " + word(d, 4) * 10 + " ms";
		}
		return line;
	}

	/** 71 sub id id [status]: the routine and what was done with it */
	private static String routine(byte[] d) {
		String action = d[1] == 1 ? "started" : d[1] == 2 ? "stopped" : "results";
		String line = "routine " + ByteArrayUtil.toHexString(d[2]) + ByteArrayUtil.toHexString(d[3]) + " " + action;
		return d.length > 4 ? line + ", status " + ByteArrayUtil.toHexString(Arrays.copyOfRange(d, 4, d.length)) : line;
	}

	private static int word(byte[] d, int index) {
		return (d[index] & 0xFF) << 8 | d[index + 1] & 0xFF;
	}

	private static final class FixedService implements IFixedService {

		private final String name;
		private final UDSJobParameter request;
		private final Function<byte[], String> positive;

		FixedService(String name, String spec, Function<byte[], String> positive) {
			this.name = name;
			this.request = new NamedUDSJobParameter(name, spec, this);
			this.positive = positive;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public UDSJobParameter getRequest() {
			return request;
		}

		@Override
		public IDissectedResponse dissectResponse(IUDSTelegram response) {
			byte[] d = response.getData();
			String line = d[0] == 0x7F ? Dissectors.negative(d) : positive.apply(d);
			return () -> List.of(line);
		}
	}
}

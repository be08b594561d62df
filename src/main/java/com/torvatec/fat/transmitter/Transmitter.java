/*
 * Sends UDS requests written in a small job-string language over an HSFZ connection and prints
 * each request and its responses, dissected where possible, to a console writer. connect() must
 * run before runJob, because hsfz stays null until then and every send goes through it. JobRunner
 * parses a job string recursively into repeats, waits, known telegram names, comma lists and
 * single requests. Each request ends in runJobParam, which builds the telegram with msgBuilder,
 * sends it physically or functionally and passes every response to writeResponse.
 */
package com.torvatec.fat.transmitter;

import com.torvatec.fat.hsfz.DefaultHSFZProvider;
import com.torvatec.fat.hsfz.IHSFZ;
import com.torvatec.fat.hsfz.IHSFZProvider;
import com.torvatec.fat.hsfz.IUDSTelegram;
import com.torvatec.fat.hsfz.UDSTelegram;
import com.torvatec.fat.hsfz.UDSTelegramList;
import com.torvatec.fat.hsfzjava.hsfzimpl.HsfzJavaFactory;
import com.torvatec.fat.kernel.ecumodel.EcuHsfz;
import com.torvatec.fat.kernel.problem.FatRuntimeException;
import com.torvatec.fat.uds.IUDSJobParameter;
import com.torvatec.fat.uds.UDSJobParameter;
import com.torvatec.fat.uds.UDSMessageBuilder;
import com.torvatec.fat.uds.dissectors.DefaultDissector;
import com.torvatec.fat.uds.dissectors.Dissectors;
import com.torvatec.fat.uds.dissectors.IFixedService;
import com.torvatec.fat.uds.dissectors.IResponseDissector;
import com.torvatec.fat.uds.params.NamedUDSJobParameter;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Transmitter {

	private static final Log LOG = LogFactory.getLog(Transmitter.class);

	private static final int TESTER_PRESENT_PERIOD = 2000;
	private static final byte DEFAULT_TESTER_DA = (byte) 0xF4;

	/**
	 * Matches "WAIT(500)". Group 1 is the delay given to Thread.sleep, in milliseconds.
	 */
	static final Pattern TIMED_WAIT_PATT = Pattern.compile("WAIT\\((\\d+)\\)");
	/**
	 * Matches "3*(A,B)": group 1 is the count and group 2 is the body to repeat. The whole string
	 * must end in ')'.
	 */
	static final Pattern REPEAT_PATT = Pattern.compile("(\\d+)\\*\\((.+)\\)");
	/**
	 * Matches comma lists whose items may hold parentheses. For "2*(A),B,C", group 1 is "2*(A)":
	 * the first item; everything after its comma, "B,C", is run as one more job string.
	 */
	static final Pattern LIST_PATT = Pattern.compile("([^,\\(\\)]+|[^,]+\\(.+\\))(,([^,\\(\\)]+|[^,]+\\(.+\\)))+");

	private IHSFZProvider hsfzProvider = null;

	private IHSFZ hsfz;
	private UDSMessageBuilder msgBuilder = new UDSMessageBuilder(DEFAULT_TESTER_DA);
	private PrintWriter console = new PrintWriter(System.out);

	/**
	 * Creates the default provider only when none was set through setHsfzProvider. A provider set
	 * later still replaces it for the next connect.
	 */
	private IHSFZProvider getHSFZProvider() {
		if (hsfzProvider == null) {
			hsfzProvider = new DefaultHSFZProvider(HsfzJavaFactory.INSTANCE);
		}
		return hsfzProvider;
	}

	/**
	 * Closes any open connection before opening a new one, then returns the new connection's IP
	 * string.
	 */
	public String connect() {
		if (hsfz != null) {
			disconnect();
		}
		hsfz = getHSFZProvider().openHSFZ();
		return hsfz.getIPString();
	}

	public void disconnect() {
		if (hsfz != null) {
			hsfz.close();
			hsfz = null;
		}
	}

	/**
	 * Runs one job string against one target address. The header line is printed once per runner,
	 * before its first sub-job.
	 */
	class JobRunner {
		private String jobString;
		private String jobDesc;
		private boolean jobStringPrintedYet = false;
		private byte targetDa;

		public JobRunner(byte targetDa, String jobString, String jobDesc) {
			this.jobString = jobString;
			this.jobDesc = jobDesc;
			this.targetDa = targetDa;
		}

		/**
		 * Only FatRuntimeException is caught and printed. Other runtime failures and interruption
		 * reach the caller.
		 */
		public void run() throws InterruptedException {
			try {
				run(jobString);
			} catch (FatRuntimeException e) {
				console.println(e.getMessage());
			}
		}

		private void runSub(String subJobString) throws InterruptedException, FatRuntimeException {
			if (!jobStringPrintedYet) {
				console.println("= Job : " + (jobDesc != null ? jobDesc + ": " : "") + jobString + " =");
				jobStringPrintedYet = true;
			}
			// Clearing jobDesc makes sub-jobs built by createParameter unnamed. Only a top-level
			// single request keeps its description.
			jobDesc = null;
			run(subJobString);
		}

		private void run(String jobString) throws InterruptedException, FatRuntimeException {
			LOG.debug(jobString);

			// Empty strings do nothing, for example the empty token that splitting "A,,B"
			// produces.
			if (jobString.length() > 0) {
				// Forms are tried in this order, and the first match wins. For example,
				// "3*(WAIT(100))" takes the repeat branch, and each pass sleeps 100 ms. A list such as
				// "2*(A),3*(B)" also ends in ')', but its body "A),3*(B" is not balanced.
				if (REPEAT_PATT.matcher(jobString).matches()
						&& isBalanced(jobString.substring(jobString.indexOf('(') + 1, jobString.length() - 1))) {
					Matcher m = REPEAT_PATT.matcher(jobString);
					if (m.matches()) {
						String repeatedJobString = m.group(2);
						int repeats = Integer.parseInt(m.group(1));

						console.println("repeat \"" + repeatedJobString + "\" " + repeats + " times");
						for (int i = 0; i < repeats; i++) {
							runSub(repeatedJobString);
						}

					}
				} else if ("WAIT4RESET".equals(jobString)) {
					if (targetDa == (byte) 0xDF) {
						throw new FatRuntimeException(
								"WAIT4RESET not supported for functional addressing (target DA 0xDF)");
					}
					EcuHsfz ecuHsfz = new EcuHsfz(msgBuilder, hsfz, targetDa);
					int resetTime = ecuHsfz.queryResetTime();
					console.println("poll for reset up to " + resetTime + "s");
					ecuHsfz.waitForReset(resetTime);
				}

				else if (TIMED_WAIT_PATT.matcher(jobString).matches()) {
					Matcher m = TIMED_WAIT_PATT.matcher(jobString);

					if (!m.matches()) {
						throw new RuntimeException("Could not parse \"" + jobString + "\"");
					}
					int ms = Integer.parseInt(m.group(1));
					console.println("wait " + ms + "ms");
					Thread.sleep(ms);
				} else if (KnownTelegrams.INSTANCE.getByName(jobString) != null) {
					// A known telegram is sent by its spec, named by its description, and always
					// physically addressed.
					KnownTelegram kt = KnownTelegrams.INSTANCE.getByName(jobString);
					UDSJobParameter param = createParameter(kt.getSpec(), kt.getDescription());
					runJobParam(targetDa, param, false);
				} else if (jobString.contains(",") && !jobString.contains("(")) {
					// String.split drops trailing empty tokens, so "A,B," runs only A and then B.
					for (String subJobString : jobString.split(",")) {
						runSub(subJobString);
					}
				} else if (jobString.contains("(") && LIST_PATT.matcher(jobString).matches()) {
					// Reached only when the string has '(' and matches LIST_PATT. A string with
					// '(' that fails LIST_PATT falls through to the single-request branch.
					Matcher m = LIST_PATT.matcher(jobString);
					if (m.matches()) {
						List<String> jobList = Arrays.asList(m.group(1), jobString.substring(m.end(1) + 1));
						for (String subJobString : jobList) {
							runSub(subJobString);
						}
					}
				} else {
					// a leading 'F' requests functional addressing
					boolean functional = jobString.startsWith("F");
					// The 'F' is stripped before lookup, so "FX" is sent as "X" with functional
					// addressing, whatever X is.
					if (functional) {
						jobString = jobString.substring(1);
					}
					UDSJobParameter param = null;

					// Service names are tried first. Any other string goes to createParameter as a
					// request spec.
					IFixedService service = ServiceByNameMap.INSTANCE.get(jobString);
					if (service != null) {
						param = service.getRequest();
					} else {
						param = createParameter(jobString, jobDesc);
					}

					runJobParam(targetDa, param, functional);
				}
			}

			LOG.debug(jobString + " done.");
		}
	}

	/** True when every ')' closes an earlier '(' and no '(' stays open. */
	private static boolean isBalanced(String s) {
		int depth = 0;
		for (char c : s.toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth < 0) {
				return false;
			}
		}
		return depth == 0;
	}

	/**
	 * Returns a named parameter when a description is given, otherwise an unnamed one, both built
	 * from the same spec string.
	 */
	private static UDSJobParameter createParameter(String jobString, String jobDesc) {
		if (jobDesc != null) {
			return new NamedUDSJobParameter(jobDesc, jobString, null);
		}
		return new UDSJobParameter(jobString, null);
	}

	private void runJobParam(byte targetDa, IUDSJobParameter request, boolean functional) {
		console.println("=== Request : " + request + (functional ? " (functional)" : "") + " ============================");
		if (functional) {
			// 0xDF is the functional address named in the WAIT4RESET check in run.
			targetDa = (byte) 0xDF;
		}

		UDSTelegram tel = msgBuilder.buildUDSTelegram(targetDa, request);

		// Branches on the built telegram's address, so a caller that passes 0xDF as targetDa also
		// takes the functional path.
		if (tel.getTargetAddress() == (byte) 0xDF) {

			// A functional request can get several responses, and each is written in the order
			// returned.
			UDSTelegramList<?> responses = hsfz.sendFuncUDSBlocking(tel);

			for (IUDSTelegram resp : responses) {
				writeResponse(request, resp);
			}

		} else {
			// Waits for a single response with a limit of 10000. A null result means none arrived.
			IUDSTelegram resp = hsfz.sendPhysUDSBlocking(tel, 10000);

			if (resp != null) {
				writeResponse(request, resp);
			} else {
				console.println("<<<< NO RESPONSE TO PHYS REQUEST >>>>");
			}
		}

	}

	/** writes the response to the console, dissected where a dissector is available */
	private void writeResponse(IUDSJobParameter param, IUDSTelegram resp) {
		String respString = resp.toString(-1);
		// A request tied to a fixed service is dissected by that service. Otherwise a dissector is
		// looked up from the response itself.
		IResponseDissector dissector = param.getService();
		if (dissector == null) {
			dissector = Dissectors.INSTANCE.getDissector(resp);
		}

		// DefaultDissector is treated like no dissector, so only the raw response is printed.
		if (dissector != null && !(dissector instanceof DefaultDissector)) {
			try {
				List<String> stringList = dissector.dissectResponse(resp).getStringList();

				// A response under 70 characters with a one-line dissection prints as one line,
				// "resp  // text". Otherwise the dissection lines come first, each prefixed "// ",
				// then the raw response.
				if (respString.length() < 70 && stringList.size() == 1) {
					console.println(respString + "  // " + stringList.get(0));
				} else {
					for (String line : stringList) {
						console.println("// " + line);
					}
					console.println(respString);
				}
			} catch (Exception e) {
				// If dissecting fails for any reason, the raw response is still printed, marked as
				// an error, and the cause is logged.
				LOG.error("Error dissecting reponse " + respString, e);
				console.println(respString + "  // ERROR dissecting the response");
			}
		} else {
			console.println(respString);
		}
	}

	public void setHsfzProvider(IHSFZProvider hsfzProvider) {
		this.hsfzProvider = hsfzProvider;
	}

	/**
	 * Replaces the builder, so later requests and any later tester-present start use the new
	 * tester address.
	 */
	public void setTesterDa(byte testerDa) {
		msgBuilder = new UDSMessageBuilder(testerDa);
	}

	/**
	 * Returns the shared singleton itself, not a copy, so changes to it reach every lookup.
	 */
	public List<KnownTelegram> getJobList() {
		return KnownTelegrams.INSTANCE;
	}

	/**
	 * Does nothing while disconnected, so enabling it before connect() has no effect.
	 */
	public void setTesterPresentThreadEnabled(boolean enabled) {
		if (hsfz == null) {
			return;
		}

		if (enabled) {
			hsfz.startUDSTP(msgBuilder.getTesterAddress(), TESTER_PRESENT_PERIOD);
		} else {
			hsfz.stopUDSTP();
		}
	}

	public void setConsole(PrintWriter console) {
		if (console == null)
			throw new IllegalArgumentException();
		this.console = console;
	}

	/**
	 * Each call uses a fresh JobRunner, so the header printing and the description handling start
	 * anew.
	 */
	public void runJob(byte targetDa, String jobString, String jobDesc) throws InterruptedException {
		new JobRunner(targetDa, jobString, jobDesc).run();
	}

}

/*
 * The unchecked failure of the framework: its message is meant for the user.
 */
package com.torvatec.fat.kernel.problem;

public class FatRuntimeException extends RuntimeException {

	public FatRuntimeException(String message) {
		super(message);
	}

	public FatRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}

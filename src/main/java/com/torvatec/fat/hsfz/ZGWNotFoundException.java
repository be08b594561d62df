/*
 * No gateway (ZGW) could be found or reached.
 */
package com.torvatec.fat.hsfz;

import com.torvatec.fat.kernel.problem.FatRuntimeException;

public class ZGWNotFoundException extends FatRuntimeException {

	public ZGWNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}

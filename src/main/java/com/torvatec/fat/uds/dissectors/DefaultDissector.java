/*
 * The dissector of a response that nothing more is known of: it gives the raw response.
 */
package com.torvatec.fat.uds.dissectors;

import com.torvatec.fat.hsfz.IUDSTelegram;

import java.util.List;

public final class DefaultDissector implements IResponseDissector {

	public static final DefaultDissector INSTANCE = new DefaultDissector();

	private DefaultDissector() {
	}

	@Override
	public IDissectedResponse dissectResponse(IUDSTelegram response) {
		return () -> List.of(response.toString(-1));
	}
}

/*
 * Turns a UDS response into text.
 */
package com.torvatec.fat.uds.dissectors;

import com.torvatec.fat.hsfz.IUDSTelegram;

public interface IResponseDissector {

	IDissectedResponse dissectResponse(IUDSTelegram response);
}

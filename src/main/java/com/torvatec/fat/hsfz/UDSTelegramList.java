/*
 * The telegrams that answered one request, in order of arrival.
 */
package com.torvatec.fat.hsfz;

import java.util.ArrayList;

public class UDSTelegramList<T extends IUDSTelegram> extends ArrayList<T> {
}

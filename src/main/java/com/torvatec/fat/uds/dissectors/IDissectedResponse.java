/*
 * A response turned into lines of text for the user.
 */
package com.torvatec.fat.uds.dissectors;

import java.util.List;

public interface IDissectedResponse {

	List<String> getStringList();
}

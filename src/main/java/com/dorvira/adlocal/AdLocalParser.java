/*
 * Parse raw response text first, then copy results into a Bundle.
 */
package com.dorvira.adlocal;

import android.os.Bundle;

interface AdLocalParser {
	public void parsing(String rawData) throws Exception;
	public void putResult(Bundle bundle);
}

/*
 * Stand-in for the Vitamio library (io.vov.vitamio), which no registry here serves: only the
 * members the app calls. It decodes nothing.
 */
package io.vov.vitamio;

import android.app.Activity;

public final class LibsChecker {
	/** The stand-in needs no native libraries, so the check always passes. */
	public static boolean checkVitamioLibs(Activity ctx) {
		// Vitamio's own check returns false until its libraries are set up.
		return true;
	}
}

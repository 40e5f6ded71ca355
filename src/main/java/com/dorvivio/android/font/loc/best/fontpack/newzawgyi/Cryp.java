/*
 * decrypt returns its argument itself, so callers get null for null and the very same string
 * otherwise.
 */
package com.dorvivio.android.font.loc.best.fontpack.newzawgyi;

/**
 * Decodes nothing: the project keeps its hidden strings hidden, so decrypt hands its argument
 * back unchanged and the callers go on with that value and the fallbacks they already have.
 */
public class Cryp {

	public static String decrypt(String text) {
		return text;
	}
}

/*
 * Holds three float coordinates, package-visible and defaulting to zero.
 */
package net.caltebex.sndr;

public class Vector {
	float x;
	float y;
	float z;
}

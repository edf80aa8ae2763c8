package com.ibm.bbp.util;

/**
 * This file contains all of the global constants used throughout the BBP
 * source.
 * 
 * 
 */
public class GlobalConstants {

	/**
	 * KiB (2^10)
	 * 
	 */
	public static final long KIBIBYTE = (long) Math.pow(1024, 1);

	/**
	 * MiB (2^20)
	 * 
	 */
	public static final long MEBIBYTE = (long) Math.pow(1024, 2);

	/**
	 * GiB (2^30)
	 * 
	 */

	public static final long GIBIBYTE = (long) Math.pow(1024, 3);

	/**
	 * TiB (2^40)
	 * 
	 */

	public static final long TEBIBYTE = (long) Math.pow(1024, 4);

	/**
	 * PiB (2^50)
	 * 
	 */

	public static final long PEBIBYTE = (long) Math.pow(1024, 5);

	/**
	 * kB (10^3)
	 * 
	 */

	public static final long KILOBYTE = (long) Math.pow(1000, 1);

	/**
	 * MB (10^6)
	 * 
	 */

	public static final long MEGABYTE = (long) Math.pow(1000, 2);

	/**
	 * GB (10^9)
	 * 
	 */

	public static final long GIGABYTE = (long) Math.pow(1000, 3);

	/**
	 * TB (10^12)
	 * 
	 */

	public static final long TERABYTE = (long) Math.pow(1000, 4);

	/**
	 * PB (10^15)
	 * 
	 */

	public static final long PETABYTE = (long) Math.pow(1000, 5);

}

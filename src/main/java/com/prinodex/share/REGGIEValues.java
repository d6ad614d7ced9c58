/*
 * Registration flags: single-bit feature flags in the low bits, and a product type held in the
 * bits covered by REGISTRATION_BITS_TYPE_BITS.
 */
package com.prinodex.share;

/**
<B>Purpose:</B> stores some values associated with the REGGIE product
*/
public final class REGGIEValues{
public static final long REGISTRATION_VERSION_LIMIT   = 50300;
/**
 * Each feature flag is a distinct single bit, so flags combine with | and are tested with &.
 */
public static final long REGISTRATION_BITS_EVENT      = 0x00000001;
public static final long REGISTRATION_BITS_RR_INT     = 0x00000002;
public static final long REGISTRATION_BITS_PACEMAKER  = 0x00000004;
public static final long REGISTRATION_BITS_BINS       = 0x00000020;
public static final long REGISTRATION_BITS_SPECTRUM   = 0x00000010;
public static final long REGISTRATION_BITS_APNEA      = 0x00000080;
public static final long REGISTRATION_BITS_12LEAD     = 0x00000040;
public static final long REGISTRATION_BITS_RECEIVE    = 0x00000100;
public static final long REGISTRATION_BITS_DATABASE   = 0x00000200;
public static final long REGISTRATION_BITS_TELEMETRY  = 0x00000800;
/**
 * A type is read by masking with REGISTRATION_BITS_TYPE_BITS: bits 0x0000D123 & 0xF000 give
 * 0xD000, which is PRO. All three types include the 0x1000 bit of
 * REGISTRATION_BITS_TYPE_REMOTE_SEND.
 */
public static final long REGISTRATION_BITS_TYPE_BASIC    = 0x00005000;
public static final long REGISTRATION_BITS_TYPE_PRO      = 0x0000D000;
public static final long REGISTRATION_BITS_TYPE_ENHANCED = 0x00009000;
public static final long REGISTRATION_BITS_TYPE_BITS     = 0x0000F000;                                                // This is the mask for the product types.
public static final long REGISTRATION_BITS_TYPE_REMOTE_SEND = 0x00001000;
/**
 * Private constructor, since the class only holds constants.
 */
private REGGIEValues(){}
}// ----------------------------------------------------- REGGIEValues ------------------------------------------------

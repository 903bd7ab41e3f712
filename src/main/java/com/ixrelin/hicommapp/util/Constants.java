/*
 * Defines integer codes shared across the program: boolean flags, the ASCII handshake bytes, error
 * codes for communication failures, and unit system types. Values repeat between groups; TRUE and
 * HITRAC100_WIM are both 1, and FALSE and HITRAC100_AVC are both 0. A code therefore only has
 * meaning within the group it is compared against.
 */
package com.ixrelin.hicommapp.util;

public class Constants {  
    public static final int TRUE    		= 1;  
    public static final int FALSE         	= 0;  
    /**
     * ACK and NAK are the ASCII acknowledge and negative-acknowledge control codes, 0x06 and 0x15.
     */
    public static final int ACK        		= 6;
    public static final int NAK           	= 21;  
    /**
     * A byte 0xFF read into a Java byte has the value -1, which is the value this constant holds.
     */
    public static final int CHAR_255      	= -1;
    /**
     * These four codes are 50 to 53. The remaining error codes run from 70 to 98 with no gaps.
     */
    public static final int ERR01_GET_RTV 	= 50;
    public static final int ERR02_GET_RTV 	= 51;
    public static final int ERR03_GET_RTV 	= 52;
    public static final int ERR04_GET_RTV 	= 53;
    /**
     * Received-length errors count down: no characters is 72, too few is 71, too many is 70.
     */
    public static final int NO_RX_CHRS     	= 72; 
    public static final int TOO_FEW_RX_CHRS = 71; 
    public static final int TOO_MANY_RX_CHRS= 70; 
    public static final int NO_STX_FOR_TEMPERATURE=73; 
    public static final int CHECKSUM_ERROR	= 74; 
    public static final int TOO_MANY_ACK_CHRS= 75; 
    public static final int WRONG_ACK_CHR	= 76;  
    public static final int NO_ACK_CHR		= 77;  
    public static final int RESET_ACT_ERR	= 78; 
    public static final int NO_ACK_FOR_RESET_ACT=79; 
    public static final int HANDSHAKE_WRONG	= 80;  
    public static final int HANDSHAKE_UNRECOGNISED=81; 
    public static final int NO_HANDSHAKE	= 82; 
    public static final int NO_VEHICLE_ACK_CHR=83; 
    public static final int WRONG_RTV_ACK_CHR=84; 
    public static final int INVALID_CONFIRM	= 85; 
    public static final int NO_CONFIRM_CHR	= 86; 
    public static final int FLUSH_TIMEOUT	= 87; 
    public static final int TRANSMIT_TIMEOUT= 88; 
    public static final int NO_CHECKSUM		= 89;   
    /**
     * Socket failures take 90 to 95, numbered from the version check through create, connect, send
     * and receive to closed.
     */
    public static final int FAIL_WINSOCK_VERSION=90; 
    public static final int FAIL_SOCKET_CREATE =91;  
    public static final int FAIL_SOCKET_CONNECT=92;
    public static final int FAIL_SOCKET_SEND   =93;
    public static final int FAIL_SOCKET_RECEIVE=94;  
    public static final int FAIL_SOCKET_CLOSED=95; 
    public static final int NO_COM_OPEN		= 96; 
    public static final int EXCEPTION		= 97;
    public static final int TIMEOUT			= 98; 
    /**
     * System types run from 0 to 37 with no gaps or repeats. typeSystemUpgrade.getSystemType
     * compares UnitConnected.SystemType against HITRACBLUE, HITRACBLUE2 and HITRACBLUET.
     */
    public static final int HITRAC100_AVC   = 0;
	public static final int HITRAC100_WIM   = 1;
	public static final int HITRAC100X      = 2;
	public static final int HITRAC90_WIM    = 3;
	public static final int HITRAC90_AVC    = 4;
	public static final int HITRAC88_LOOP_CLASSIFIER = 5;
	public static final int HITRAC88_EVENT  = 6;
	public static final int HITRAC110_WIM   = 7;
	public static final int HITRAC110_AVC   = 8;
	public static final int HITRAC100C      = 9;
	public static final int HITRAC100_UPGRADE  = 10;
	public static final int HITRAC88_PROFILER  = 11;
	public static final int HITRAC100_PLUS  = 12;
	public static final int HITRACEMU       = 13;
	public static final int HITRACEMU_GPRS  = 14;
	public static final int HITRACTMU       = 15;
	public static final int HITRACEMU_PLUS  = 16;
	public static final int HITRACEMU_OZ    = 17;
	public static final int HITRACCMU_V1    = 18;
	public static final int HITRAC100_KICT    = 19;
	public static final int HITRAC100_KHC    = 20;
	public static final int HITRACUTC_LOOP    = 21;
	public static final int HITRACUTC_PIEZO    = 22;
	public static final int HITRACBLUE    = 23;
	public static final int HITRAC100_QUARTZ    = 24;
	public static final int HITRACAQM    		= 25;
	public static final int HITRACCMU_V2    	= 26;
	public static final int HITRACUTC_WIM   	= 27;
	public static final int HITRACTMU_S4		= 28;
	public static final int HITRACUTC_PIEZO_V2	= 29;
	public static final int HITRACUTC_LOOP_V2	= 30;
	public static final int HITRACUTC_ILOOP	= 31;
	public static final int HITRAC_WIFI        = 32;
	public static final int HITRACCMU_V3    	= 33;
	public static final int HITRACEMU3  = 34;
	public static final int HITRACEMU_V2		= 35;
	public static final int HITRACBLUE2		= 36;
	public static final int HITRACBLUET		= 37;


}

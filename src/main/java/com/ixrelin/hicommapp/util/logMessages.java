/*
 * Turns a numeric log code into the symbolic event name that stands for it, such as code 7
 * becoming "DEVICE_READY". The class keeps no state and its constructor does nothing, so every
 * instance gives the same answers and one instance can be shared or reused freely. All the work
 * happens in a single switch: each known code picks one string, and any code without a case falls
 * to the default and gives "?". Callers therefore never get null back and need no range check
 * before calling.
 */
package com.ixrelin.hicommapp.util;

/**
 * The class has no fields, so a caller can create one once and reuse it. Its answers never depend
 * on which instance is used or on how many calls came before.
 */
public class logMessages {
	/**
	 * An empty constructor. Nothing has to be set up before getLogMessage is called.
	 */
	public logMessages() {
	}

	/**
	 * Takes an int code and returns its name string. Covered codes are 1 to 74, 97, 99, 102 to
	 * 275, 280 to 295 and 300 to 318. Zero, negative numbers and every other gap give "?". For
	 * example, 97 gives "MODEM_READY", but 98 has no case and gives "?".
	 */
	public String getLogMessage(int idx) {
		// Every branch, including the default, assigns this variable before the single return at
		// the end. The compiler's definite-assignment check depends on that, so a new case that
		// skipped the assignment would not compile.
		String message;
		// A plain int switch with no fall-through: every case ends in break. A new case added
		// without a break would carry on into the next case, overwrite message, and return the
		// wrong name.
		switch (idx) {
			// Codes 1 to 74 form one unbroken run. It starts with reset and log events and moves
			// through Bluetooth, modem, antenna, memory and battery-voltage names.
			case 1:
				message = "RESET_REASON";
				break;
			case 2:
				message = "RESET_LOG";
				break;
			case 3:
				message = "READ_LOG";
				break;
			case 4:
				message = "READ_LOG_GPRS";
				break;
			case 5:
				message = "CLOCK_SPEED";
				break;
			case 6:
				message = "FLASH_ID";
				break;
			case 7:
				message = "DEVICE_READY";
				break;
			case 8:
				message = "REED_SWITCH";
				break;
			case 9:
				message = "BLUETOOTH_READY";
				break;
			case 10:
				message = "BLUETOOTH_DISABLED";
				break;
			case 11:
				message = "BT_WAIT_RING";
				break;
			case 12:
				message = "BT_RECONFIGURE";
				break;
			case 13:
				message = "BT_CONFIG_FAIL";
				break;
			case 14:
				message = "WAIT_RING_TIMEOUT";
				break;
			case 15:
				message = "MODEM_POWER_RETRY";
				break;
			case 16:
				message = "MODEM_POWER_FAIL";
				break;
			case 17:
				message = "MODEM_OK_FAIL";
				break;
			case 18:
				message = "MODEM_ERROR";
				break;
			case 19:
				message = "MODEM_NO_SIM";
				break;
			case 20:
				message = "MODEM_NO_NETWORK";
				break;
			case 21:
				message = "MODEM_NO_SIGNAL";
				break;
			// This is the last code in the first run. There are no cases for 75 to 96, so any of
			// those codes reaches the default and gives "?".
			case 22:
				message = "MODEM_ACTIVATION_FAIL";
				break;
			case 23:
				message = "MODEM_CONNECT_FAIL";
				break;
			case 24:
				message = "MODEM_SHUTDOWN_FAIL";
				break;
			case 25:
				message = "TELIT_AT_FAILED";
				break;
			case 26:
				message = "SIGNAL_QUALITY";
				break;
			case 27:
				message = "MODEM_REPEAT";
				break;
			case 28:
				message = "VEHICLE_BYTES";
				break;
			case 29:
				message = "START_MODEM";
				break;
			case 30:
				message = "FINISH_MODEM";
				break;
			case 31:
				message = "REFLASH_FIRMWARE";
				break;
			case 32:
				message = "VALID_DATE_TIME";
				break;
			case 33:
				message = "VEHICLE_COUNT";
				break;
			case 34:
				message = "VEHICLE_FRONT";
				break;
			case 35:
				message = "MODEM_DEBUG_SIM";
				break;
			case 36:
				message = "MODEM_DEBUG_NETWORK";
				break;
			case 37:
				message = "MODEM_DEBUG_RSSI";
				break;
			case 38:
				message = "MODEM_STOP_SHUTDOWN";
				break;
			case 39:
				message = "GPRS_CONNECTED";
				break;
			case 40:
				message = "MODEM_CONTEXT";
				break;
			case 41:
				message = "SENDING_CONNECT";
				break;
			case 42:
				message = "SENT_ESCAPE"; 
				break;
			case 43:
				message = "MODEM_DCD_LOW";
				break;
			case 44:
				message = "GPRS_CONNECT_TIMEOUT";
				break;
			case 45:
				message = "MODEM_CLASS";
				break;
			case 46:
				message = "MODEM_MESSAGE";
				break;
			case 47:
				message = "BT_NO_CARRIER";
				break;
			case 48:
				message = "MODEM_NO_CARRIER";
				break;
			case 49:
				message = "MODEM_RESET_RETRY";
				break;
			case 50:
				message = "MODEM_RESET_FAIL";
				break;
			case 51:
				message = "MAC_CONFIG_CHANGE";
				break;
			case 52:
				message = "ANTENNA_RECONFIGURE";
				break;
			case 53:
				message = "ANTENNA_STARTED";
				break;
			case 54:
				message = "ANTENNA_SEARCH_STATE";
				break;
			case 55:
				message = "ANTENNA_TIMED_OUT";
				break;
			case 56:
				message = "ANTENNA_UNINIT";
				break;
			case 57:
				message = "ANTENNA_BAUD_TIMEOUT";
				break;
			case 58:
				message = "ANTENNA_STOPPED";
				break;
			case 59:
				message = "AUXILIARY_ANT_RECONFIGURE";
				break;
			case 60:
				message = "AUXILIARY_ANT_STARTED";
				break;
			case 61:
				message = "AUXILIARY_ANT_SEARCH_STATE";
				break;
			case 62:
				message = "AUXILIARY_ANT_TIMED_OUT";
				break;
			case 63:
				message = "AUXILIARY_ANT_UNINIT";
				break;
			case 64:
				message = "AUXILIARY_ANT_BAUD_TIMEOUT";
				break;
			case 65:
				message = "AUXILIARY_ANT_STOPPED";
				break;
			case 66:
				message = "MEMORY_READ_FAIL";
				break;
			case 67:
				message = "MEMORY_RESET";
				break;
			case 68:
				message = "MEMORY_READ_ADDRESS";
				break;

			case 69:
				message = "MEMORY_WRITE_ADDRESS";
				break;
			case 70:
				message = "MEMORY_WRITE_OVERSIZE";
				break;
			case 71:
				message = "BATTERY_VOLTAGE_WARNING";
				break;
			case 72:
				message = "SHUTDOWN_BATTERY_VOLTAGE";
				break;
			case 73:
				message = "STARTUP_BATTERY_VOLTAGE";
				break;
			case 74:
				message = "BAD_OFFSET";
				break;
			// Code 97 stands alone after the gap. Code 98 is absent, so it gives "?".
			case 97:
				message = "MODEM_READY";
				break;
			// Code 99 is also isolated. Codes 100 and 101 have no cases and give "?".
			case 99:
				message = "BT_RESET_FAIL";
				break;
			// From 102 the cases run without a break up to 275. That run includes a few codes
			// whose value is an empty string.
			case 102:
				message = "MODEM_WAIT_DIALIN";
				break;
			case 103:
				message = "ERASE_4K";
				break;
			case 104:
				message = "VBV_POINTER";
				break;
			case 105:
				message = "SIZE_RECORD";
				break;
			case 106:
				message = "POWER_SWITCH";
				break;
			case 107:
				message = "RESET_PIN";
				break;
			case 108:
				message = "FIRMWARE_UPDATE";
				break;
			case 109:
				message = "WATCHDOG_TIMEOUT";
				break;
			case 110:
				message = "MOTE_HEALTH_CHECK";
				break;
			case 111:
				message = "MOTE_TABLE_FULL";
				break;
			case 112:
				message = "MOTE_TABLE_FLASH";
				break;
			case 113:
				message = "CONFIG_SAVE_ERR";
				break;
			case 114:
				message = "GATEWAY_READY";
				break;
			case 115:
				message = "PERIPHERAL_AREA_FETCH";
				break;
			case 116:
				message = "RESET_UNKNOWN";
				break;
			case 117:
				message = "LOG_VSYS";
				break;
			case 118:
				message = "LOG_3V3A";
				break;
			case 119:
				message = "RTC_FAIL";
				break;
			// Codes 120 and 123 both give the same string. A caller that maps the name back to a
			// number cannot tell those two codes apart.
			case 120:
				message = "CREATE_DUMMY_VEH";
				break;
			case 121:
				message = "ETHERNET_READY";
				break;
			case 122:
				message = "TIME_UPDATE";
				break;
			// This case returns the same text as code 120. Renaming one of them changes how the
			// two codes are told apart in any output that uses the name.
			case 123:
				message = "CREATE_DUMMY_VEH";
				break;
			case 124:
				message = "ETHERNET_POWERUP";
				break;
			case 125:
				message = "ETHERNET_POWERDOWN";
				break;
			case 126:
				message = "ETHERNET_CONNECT_FAIL";
				break;
			case 127:
				message = "ETHERNET_CONFIG";
				break;
			case 128:
				message = "ADC_ZERO";
				break;
			case 129:
				message = "ADC_NON_ZERO";
				break;
			case 130:
				message = "CURRENT_FIRMWARE";
				break;
			case 131:
				message = "ETHERNET_CONNECT";
				break;
			case 132:
				message = "ANTENNA_RESPONSE_ID";
				break;
			case 133:
				message = "AUXILIARY_ANT_RESPONSE_ID";
				break;
			case 134:
				// This name contains a space where most others use an underscore. The string is
				// returned exactly as written.
				message = "PM ERROR";
				break;
			// Codes 135 to 139 each give an empty string, not "?". A caller can tell a known code
			// with no name apart from an unknown code, because an empty result means the case
			// exists.
			case 135:
				message = "";
				break;
			case 136:
				message = "";
				break;
			case 137:
				message = "";
				break;
			case 138:
				message = "";
				break;
			case 139:
				message = "";
				break;
			// Names resume at 140 and continue without a gap, covering usage pointers, SD card
			// events and network items.
			case 140:
				message = "VBV_DAY_USAGE";
				break;
			case 141:
				message = "DAYS_DIFF";
				break;
			case 142:
				message = "MAP_DAY_POINTER";
				break;
			case 143:
				message = "VBV_SD_POINTER";
				break;

			case 144:
				message = "RESET_SD";
				break;
			case 145:
				message = "SD_TRANSFER_FAIL";
				break;
			case 146:
				message = "SD_WRITE_BLOCK_FAIL";
				break;
			case 147:
				message = "SD_READ_STATUS_FAIL";
				break;
			case 148:
				// The SD-related names are spread over several separate ranges: 143 to 155, 162,
				// 164, 192 to 196, 265 and 309 to 315. Code 143 names an SD pointer rather than an
				// SD event. Searching by prefix finds them more reliably than by number.
				message = "SD_NOT_IDLE";
				break;
			case 149:
				message = "SD_FAIL";
				break;
			case 150:
				message = "SD_PRE_ERASE_INVALID";
				break;
			case 151:
				message = "SD_READ_FAIL";
				break;
			case 152:
				message = "SD_CARD_PRESENT";
				break;
			case 153:
				message = "SD_INIT_FAIL";
				break;
			case 154:
				message = "SD_NUM_BLOCKS";
				break;
			case 155:
				message = "SD_INVALID_RESPONSE";
				break;
			case 156:
				message = "NETWORK_TYPE";
				break;

			case 157:
				message = "START_GPS";
				break;
			case 158:
				message = "GPS_READY";
				break;
			case 159:
				message = "STOP_GPS";
				break;
			case 160:
				message = "GPS_ERROR";
				break;
			case 161:
				message = "MODEM_DEBUG";
				break;
			case 162:
				message = "SD_CARD_NOT_PRESENT";
				break;
			// Code 163 is a known code with an empty name, like codes 135 to 139. Checking for "?"
			// alone will not catch it.
			case 163:
				message = "";
				break;
			case 164:
				message = "SD_CARD_ACCESS";
				break;
			case 165:
				message = "DIALIN_CONNECTED";
				break;
			case 166:
				message = "STACK_POINTER_VAL";
				break;

			case 167:
				message = "STACK_POINTER_FUNC";
				break;
			case 168:
				message = "WAN_IP";
				break;
			case 169:
				message = "FTP_LISTENING";
				break;
				
			// FTP names also appear at several points in the list: 169, 170, 173 to 179, 238 and
			// 241. They are not grouped in one block.
			case 170:
				message = "FTP_SHUTDOWN";
				break;
			case 171:
				message = "HICOMM_INSTRUCTION";
				break;
			case 172:
				message = "HICOMM_CS_FAIL";
				break;
			case 173:
				message = "FTP_CONNECT";
				break;
			case 174:
				message = "FTP_LIST_FILES";
				break;
			case 175:
				message = "FTP_DOWNLOAD_FILE";
				break;
		
			case 176:
				message = "FTP_HANGUP";
				break;
			case 177:
				message = "FTP_LOGIN_SUCCESS";
				break;
			case 178:
				message = "FTP_BAD_USERNAME";
				break;
			case 179:
				message = "FTP_BAD_PASSWORD";
				break;
			case 180:
				// Codes 180 to 182 use the SLAVE_ prefix and match codes 1, 166 and 167 in the
				// same order. Code 1 is the reset reason and 166 and 167 are the two stack pointer
				// names.
				message = "SLAVE_RESET_REASON";
				break;
			case 181:
				message = "SLAVE_STACK_POINTER_VAL";
				break;
			case 182:
				message = "SLAVE_STACK_POINTER_FUNC";
				break;
			case 183:
				message = "HICOMM_ERROR";
				break;
			case 184:
				message = "SPI_ERROR";
				break;
			case 185:
				message = "STACK_MEMORY";
				break;
			case 186:
				message = "SLAVE_STACK_MEMORY";
				break;
			case 187:
				message = "SLAVE_ERROR";
				break;
			case 188:
				message = "MODEM_USAGE_CHANGE";
				break;
			case 189:
				message = "MODEM_BER";
				break;
			case 190:
				message = "MODEM_2G";
				break;
			case 191:
				message = "ETHERNET_SOCKET_CLOSED";
				break;
			case 192:
				message = "SD_INVALID_CARD";
				break;
			case 193:
				message = "SD_MANF_ID";
				break;
			case 194:
				message = "SD_OEM";
				break;
			case 195:
				message = "SD_SERIAL";
				break;
			case 196:
				message = "SD_MANF_DATE";
				break;
			case 197:
				message = "NETWORK_NAME";
				break;
			case 198:
				message = "NETWORK_CELL_ID";
				break;
			case 199:
				message = "NETWORK_FIREWALL";
				break;
			case 200:
				message = "NETWORK_DETACH";
				break;
			case 201:
				message = "BATTERY_VOLTAGE";
				break;
			case 202:
				message = "PROCESSOR_TEMPERATURE";
				break;
			case 203:
				message = "SOLAR_VOLTAGE";
				break;
			case 204:
				message = "FIRMWARE_DEBUG";
				break;
			case 205:
				// Codes 205 and 206 form a PRO1/PRO2 pair. The same pattern appears at 268 and
				// 269, at 270 and 271, and in the block from 300 to 305.
				message = "PRO1_FIRMWARE";
				break;
			case 206:
				message = "PRO2_FIRMWARE";
				break;
			case 207:
				message = "VBV_HOUR_SD_POINTER";
				break;
			case 208:
				message = "VBV_MAX_DAY_STORAGE";
				break;
			case 209:
				message = "VBV_HOUR_USAGE";
				break;
			case 210:
				message = "LOG_POINTER";
				break;
				
			case 211:
				message = "VBV_TRANSFER_START";
				break;
			case 212:
				message = "VBV_TRANSFER_END";
				break;
			case 213:
				message = "VBV_TRANSFER_DATA_START";
				break;
			case 214:
				message = "VBV_TRANSFER_DATA_END";
				break;
			case 215:
				message = "GPRS_TRANSFER_START";
				break;
			case 216:
				message = "GPRS_TRANSFER_END";
				break;
			case 217:
				message = "GPRS_TRANSFER_BLOCK_START";
				break;
			case 218:
				message = "GPRS_TRANSFER_BLOCK_END";
				break;
			case 219:
				message = "GPRS_TRANSFER_SIZE";
				break;
			case 220:
				message = "GPRS_TRANSFER_DATA_START";
				break;
			case 221:
				message = "GPRS_TRANSFER_DATA_END";
				break;
			case 222:
				message = "NEW_MAP_KEY";
				break;
			case 223:
				message = "OLDEST_VBV_INDEX";
				break;
			case 224:
				message = "IWRAP_VERSION";
				break;
			case 225:
				message = "GPRS_DATA_CHECK";
				break;
			case 226:
				message = "TRANS_LAST_HOUR";
				break;
			case 227:
				message = "TRANS_FLASH_SZ";
				break;
			case 228:
				message = "VBV_LAST_DATE";
				break;
			case 229:
				message = "VBV_LAST_PARTIAL_HOUR";
				break;
			case 230:
				message = "VBV_LAST_FULL_HOUR";
				break;
			case 231:
				message = "TDF_RESET";
				break;
			case 232:
				message = "TDF_ERASE_4K";
				break;
			case 233:
				message = "TDF_SAVE_HOUR";
				break;
			case 234:
				message = "TDF_ADDRESS";
				break;
			// The TDF names run from 231 to 240, with code 238 (an FTP name) in the middle of that
			// run.
			case 235:
				message = "TDF_ADDRESS_4K";
				break;
			case 236:
				message = "TDF_DAYS_DIFF";
				break;
			case 237:
				message = "TDF_HOURS_DIFF";
				break;
			case 238:
				message = "FTP_DELETE_FILE";
				break;
			case 239:
				message = "TDF_INVALID";
				break;
			case 240:
				message = "TDF_HOURS_COPIED";
				break;
			case 241:
				message = "FTP_LISTEN";
				break;
			case 242:
				message = "OUTPUT_ON";
				break;
			case 243:
				message = "OUTPUT_OFF";
				break;
			// Codes 245 to 252 break the RTC time into parts: day, month, year, hour, minute,
			// second and day of week. Code 244 names the failure case.
			case 244:
				message = "RTC_TIME_FAIL";
				break;
			case 245:
				message = "RTC_TIME";
				break;
			case 246:
				message = "RTC_TIME_DAY";
				break;
			case 247:
				message = "RTC_TIME_MONTH";
				break;
			case 248:
				message = "RTC_TIME_YEAR";
				break;
			case 249:
				message = "RTC_TIME_HOUR";
				break;
			case 250:
				message = "RTC_TIME_MINUTE";
				break;
			case 251:
				message = "RTC_TIME_SECOND";
				break;
			case 252:
				message = "RTC_TIME_DOW";
				break;
			case 253:
				message = "PM_POWER_UP";
				break;
			case 254:
				message = "PM_POWER_DOWN";
				break;
			case 255:
				message = "SPI1_ERROR";
				break;
			case 256:
				message = "SPI2_ERROR";
				break;
			case 257:
				message = "GPRS_STATE";
				break;
			case 258:
				message = "GPRS_RX_ERROR";
				break;
			case 259:
				message = "COMMS_OVERFLOW";
				break;
			case 260:
				message = "GPRS_DISCONNECTED";
				break;
			case 261:
				message = "TNL_UPDATED";
				break;
			case 262:
				message = "FIRMWARE_STATE";
				break;
			case 263:
				message = "DETECTION_FIRMWARE";
				break;
			case 264:
				message = "FORCE_REBOOT";
				break;
			case 265:
				message = "SD_REBOOT";
				break;
			case 266:
				message = "VBV_READ_FAIL";
				break;
			case 267:
				message = "LEGACY_CONFIG_UPDATE";
				break;
			case 268:
				message = "SPI1_SEND_ERROR";
				break;
			case 269:
				message = "SPI2_SEND_ERROR";
				break;
			case 270:
				message = "PRO1_CONFIG";
				break;
			case 271:
				message = "PRO2_CONFIG";
				break;
			case 272:
				message = "FLASH_ADDRESS";
				break;
			case 273:
				message = "HOUR_INDEX";
				break;
			case 274:
				message = "END_OFFSET";
				break;
			// Code 275 ends this run. Codes 276 to 279 have no cases and give "?".
			case 275:
				message = "HOUR_INVALID";
				break;
			// Codes 280 to 295 name the sensor averages in order. The sensor number in the name is
			// the code minus 279, so code 287 gives "SENSOR_8_AVERAGE".
			case 280:
				message = "SENSOR_1_AVERAGE";
				break;
			case 281:
				message = "SENSOR_2_AVERAGE";
				break;
			case 282:
				message = "SENSOR_3_AVERAGE";
				break;
			case 283:
				message = "SENSOR_4_AVERAGE";
				break;
			case 284:
				message = "SENSOR_5_AVERAGE";
				break;
			case 285:
				message = "SENSOR_6_AVERAGE";
				break;
			case 286:
				message = "SENSOR_7_AVERAGE";
				break;
			case 287:
				message = "SENSOR_8_AVERAGE";
				break;
			case 288:
				message = "SENSOR_9_AVERAGE";
				break;
			case 289:
				message = "SENSOR_10_AVERAGE";
				break;
			case 290:
				message = "SENSOR_11_AVERAGE";
				break;
			case 291:
				message = "SENSOR_12_AVERAGE";
				break;
			case 292:
				message = "SENSOR_13_AVERAGE";
				break;
			case 293:
				message = "SENSOR_14_AVERAGE";
				break;
			case 294:
				message = "SENSOR_15_AVERAGE";
				break;
			case 295:
				message = "SENSOR_16_AVERAGE";
				// Code 295 is the last sensor average. Codes 296 to 299 are not covered and give
				// "?".
				break;
			// Codes 300 to 305 hold three PRO1 names followed by the same three PRO2 names. The
			// PRO2 name for a given item is the PRO1 code plus 3, so 302 "PRO1_TX_COUNT" pairs
			// with 305 "PRO2_TX_COUNT".
			case 300:
				message = "PRO1_TX_ERROR";
				break;
			case 301:
				message = "PRO1_DATA_SIZE";
				break;
			case 302:
				message = "PRO1_TX_COUNT";
				break;
			case 303:
				message = "PRO2_TX_ERROR";
				break;
			case 304:
				message = "PRO2_DATA_SIZE";
				break;
			case 305:
				message = "PRO2_TX_COUNT";
				break;
			case 306:
				message = "SENSOR_LANE";
				break;
			case 307:
				message = "FIRST_SENSOR";
				break;
			case 308:
				message = "SENSORS_PER_LANE";
				break;
			// Codes 309 to 315 cover SD response and error details, continuing the SD names from
			// the lower codes.
			case 309:
				message = "SD_R1_RESPONSE";
				break;
			case 310:
				message = "SD_R2_RESPONSE";
				break;
			case 311:
				message = "SD_R3_RESPONSE";
				break;
			case 312:
				message = "SD_READ_RESPONSE";
				break;
			case 313:
				message = "SD_WRITE_RESPONSE";
				break;
			case 314:
				message = "SD_ERROR_CODE";
				break;
			case 315:
				message = "SD_NUM_ATTEMPTS";
				break;
			case 316:
				message = "MODEM_BOARD_TYPE";
				break;
			case 317:
				message = "MODEM_MODEL";
				break;
			// Code 318 is the highest covered value. Any larger code, including one that would
			// overflow a byte or short on the sending side, gives "?".
			case 318:
				message = "TIME_DIFF";
				break;
			// Every code without a case lands here, including 0, negative values and all the gaps
			// in the list. The method returns "?" and never throws, so it never hands back null.
			default:
				message = "?";
				break;

		}
		// This single exit returns whatever the chosen branch stored. The method keeps no table or
		// cache, so the same code always gives the same string.
		return message;
	}
}

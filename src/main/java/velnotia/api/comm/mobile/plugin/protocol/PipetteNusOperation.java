/*
 * Bundles one request for the pipette link: the Cordova callback context, an operation code, the
 * raw command bytes, a display name and an attempt counter. The fields are set once by the
 * constructor, and only the attempt counter changes afterwards, through incrementTry. to_String
 * turns the whole state into a single readable line for logging.
 */
package velnotia.api.comm.mobile.plugin.protocol;

import java.nio.charset.StandardCharsets;

import org.apache.cordova.CallbackContext;

public class PipetteNusOperation {
	/**
	 * Stored as given and only handed back by getCallbackContext; nothing in this class sends a
	 * result through it.
	 */
	private CallbackContext mCallbackContext;
	private NusOperationCode mOperationCode;
	/**
	 * The array is kept by reference, not copied, so later changes by the caller show through
	 * getCommand and to_String.
	 */
	private byte[] mCommand;
	/**
	 * Attempt count: it starts at 0 in the constructor and is raised only by incrementTry, with no
	 * upper bound enforced here.
	 */
	private int mTry;
	private String mCommandName;
	
	public CallbackContext getCallbackContext() {
		return mCallbackContext;
	}

	public NusOperationCode getOperationCode() {
		return mOperationCode;
	}
	
	public byte[] getCommand() {
		return mCommand;
	}
	
	public String getCommandName() {
		return mCommandName;
	}
	
	public int getTry() {
		return mTry;
	}
	
	public void incrementTry() {
		mTry++;
	}
	

	/**
	 * Every argument is stored as passed, and the attempt counter always starts at zero.
	 */
	public PipetteNusOperation(CallbackContext callbackContext, NusOperationCode operationCode, byte[] command, String name) {
		mCallbackContext = callbackContext;
		mOperationCode = operationCode;
		mCommand = command;
		mTry = 0;
		mCommandName = name;
	}
	
	/**
	 * Appends four segments, each ending in " | ": name, operation label, command bytes decoded as
	 * US-ASCII, and attempt count. Example: name "sn", GET_SERIAL_NUMBER, bytes of "ABC", one try
	 * gives " name  =  sn | operation = GET_SERIAL_NUMBER  |  commande  = ABC |  nbTRY = 1 | ".
	 */
	public String to_String(){
		String str = "";
		str = str.concat(" name  =  " + mCommandName + " | ");
		// Check the opcode and build the answer
		switch (mOperationCode) {
		case NONE:
			str = str.concat("operation = NONE  | ");
			break;
		case GET_PIPETTE_MODEL_TYPE:
			str = str.concat("operation = GET_PIPETTE_MODEL_TYPE  | ");
			break;
		case GET_FIRMWARE_VERSION:
			str = str.concat("operation = GET_FIRMWARE_VERSION  | ");
			break;
		case GET_MAX_VOLUME:
			str = str.concat("operation = GET_MAX_VOLUME  | ");
			break;
		case GET_SERIAL_NUMBER:
			str = str.concat("operation = GET_SERIAL_NUMBER  | ");
			break;
		case GET_FULL_IDENTIFIER:
			str = str.concat("operation = GET_FULL_IDENTIFIER  | ");
			break;
		case GET_LAST_SERVICE_DATE:
			str = str.concat("operation = GET_LAST_SERVICE_DATE  | ");
			break;
		// Any code past GET_LAST_SERVICE_DATE lands here, so its string carries no operation
		// segment at all.
		default:
			break;	
		}
		
		// Bytes outside the ASCII range decode to the replacement character rather than failing.
		str = str.concat(" commande  = " + new String(mCommand, StandardCharsets.US_ASCII) + " | "); 
		str = str.concat(" nbTRY = " + mTry + " | ");

		return str;
	}

	/**
	 * Pairs each operation with an int code, fixed per constant and read through getOperationCode.
	 */
	public enum NusOperationCode{

		NONE(0),
		GET_PIPETTE_MODEL_TYPE(1),
		GET_FIRMWARE_VERSION(2),
		GET_MAX_VOLUME(3),
		GET_SERIAL_NUMBER(4),
		GET_FULL_IDENTIFIER(5),
		GET_LAST_SERVICE_DATE(6),
		GET_PIPETTING_COUNTER_FOR_ONE_DAY(7),
		GET_PIPETTING_COUNTER_FOR_ONE_MONTH(8),
		GET_PIPETTING_COUNTER_FOR_ONE_YEAR(9),
		SEND_CUSTOM_ASPIRATE(10),
		SEND_CUSTOM_DISPENSE(11),
		SEND_CUSTOM_PURGE(12),
		SEND_CUSTOM_CONNECTED_MODE(13),
		GET_NEXT_SERVICE_DATE(14),
		GET_VOLUME_RANGE(15),
		GET_ACTUATOR_STATE(16),
		SET_LAST_SERVICE_DATE(17),
		GET_SERVICE_INTERVAL_TYPE(18),
		SET_NEXT_SERVICE_DATE(19),
		GET_PIPETTE_MODEL_NAME(20),
		GET_PIPETTING_COUNTER_FOR_PERIOD(21),
		SET_COUNTER_FOR_ONE_DAY(21),
		SET_DATE_TIME(22),
		GET_DATE_TIME(22),
		RESET_ALL_COUNTERS(23),
		CHECK_BOOT(24),
		GET_CURRENT_DATE(25),
		GET_TIME_FROM_LAST_SERVICE(22),
		SEND_CUSTOM_MIX(26),
		CLEAR_SCREEN(27),
		GET_ACTUATOR_POSITION(28),
		GET_NB_CYC_BETWEEN_SERVICES(29),
		SET_NB_CYC_BETWEEN_SERVICES(30),
		GET_NB_DAY_BETWEEN_SERVICES(31),
		SET_NB_DAY_BETWEEN_SERVICES(32),
		RESET_PIPETTE_COUNTERS_OF_ONE_DAY(33),
		RESET_PIPETTE_COUNTERS_OF_ONE_MONTH(34),
		GET_PIPETTE_TOTAL_CYCLES_COUNTERS(35),
		GET_PIPETTE_MOUNTING_DATE(36),
		SET_PIPETTE_MOUNTING_DATE(37),
		RESET_PIPETTE_TOTAL_CYCLES_COUNTERS(35),
		SEND_MDE_ASPIRATE_REP(36),
		SEND_MDE_DISPENSE_REP(37),
		SEND_MDE_CANCEL(38),
		SEND_MDE_DISCARD(39),
		GET_APP_COUNTERS_FROM_FIRST_PIPETTING(40),
		GET_COUNTERS_FROM_FIRST_PIPETTING(41),
		GET_APP_COUNTERS_BETWEEN_TWO_DATE(42),
		SET_APPLICATION_ID(43),
		GET_TOTAL_COUNTERS_BETWEEN_TWO_DATE(44),
		SEND_CUSTOM_CONNECTED_MODE_INT(55),
		CSTM_ASPIRATE(56),
		CSTM_PURGE(57),
		CSTM_DISPENSE(58),
		CSTM_MIX(59),
		CSTM_ASPIRATE_REP(60),
		CSTM_DISPENSE_REP(61),
		CSTM_DISCARD(62),
		CSTM_CONNECTED_MODE(63),
		CSTM_CANCEL(64),
		SET_SERVICE_INTERVAL_TYPE(65),
		GET_ADJUSTMENT_INDICATOR(66),
		GET_LOCK_CONF_STATUS(67),
		GET_BUTTON_BEEP_STATUS(68),
		SET_MAX_VOLUME(69),
		SET_BUTTON_BEEP_STATUS(70),
		SET_LOCK_CONF_STATUS(71),
		GET_ALL_PIPETTE_PROTOCOLS(72),
		ERASE_PROTOCOL(73),
		SET_PIPETTE_MODEL_NAME(74),
		GET_FREESCALE_FIRMWARE_VERSION(75),
		RUN_MIGRATION(76); 
		
		
		private int mOperationCode;
	
		private NusOperationCode(int OperationCode) {
			mOperationCode = OperationCode;
		}
	
		public int getOperationCode() {
			return mOperationCode;
		}
	}

}

/*
 * Parses and builds text messages of the form "##" source "," destination "," action ":" data. The
 * String constructor classifies a received message by the character at a fixed offset and keeps
 * the text after the colon as its data. getCmd and getAnswerData then split that data into the
 * command name and the bracketed answer. The two createNewPacket methods go the other way, always
 * naming BLUETOOTH as the source and ending with a carriage return. The nested enums supply the
 * one-letter device and action ids, the command names, two-letter event codes and purge codes.
 */
package velnotia.api.comm.mobile.plugin.protocol;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnifiedProtocol {
	private static final String STR_EMPTY                       = "";
    private static final String CR                              = "\r";
    /**
     * The whole message must be "##", a source letter, a comma, a destination letter, a comma, an
     * action letter among C, D, T, A, a colon and at least one more character of any kind, e.g.
     * "##F,B,A:Pip.getSN[123]".
     */
    private static final String UNIFIED_PROTOCOL_PATTERN        = "#{2}[FNBH],{1}[FNHB],{1}[CDTA]:{1}[\\w\\W]+";  // Manage UnProto messages
    private static final String UNIFIED_PROTOCOL_HEADER         = "##";                                 // Each message starts with ##
    private static final String UNIFIED_PROTOCOL_SEP_STR        = ",";                                  // The separator used is comma.
    private static final String UNIFIED_PROTOCOL_DATA_SEP       = ":";
    private static final String UNIFIED_PROTOCOL_PARAM_SEP      = ";";    // Separator for multiple parameters
    private static final String UNIFIED_PROTOCOL_PARAM_VAL_SEP  = "=";    // Separator for parameter and values
    /**
     * Greedy, so it spans from the first '[' to the last ']' in the data.
     */
    private static final String UNIFIED_PROTOCOL_ANSWER_DATA    = "\\[{1}[\\w\\W]+\\]{1}";
    
    
	private String mUprotoMessage;
	private Action mUprotoAction;
	private String mUprotoData; 
	
	
	private List<PipetteNusOperation> mPipetteOperationList = new ArrayList<PipetteNusOperation>();
	/**
	 * A synchronized view over mPipetteOperationList; both share one backing store, so a change
	 * through either is seen in both.
	 */
	private List<PipetteNusOperation> mPipetteOperationSyncList = Collections.synchronizedList(mPipetteOperationList);
	
	// Constructors
	public UnifiedProtocol() {
		
	}
	
	/**
	 * The message must be at least seven characters long, or charAt(6) throws.
	 */
	public UnifiedProtocol(String message) {
		mUprotoMessage = message;
		
		// 'L' is not an action letter the pattern accepts, so LEGACY has to be tested before the
		// regex check.
		if (mUprotoMessage.charAt(ProtoID.ACTION_ID.getID()) == Action.LEGACY.getActionId())
			mUprotoAction = Action.LEGACY;
		else if (UProtoCheckMessage())
		{
			if (mUprotoMessage.charAt(ProtoID.ACTION_ID.getID()) == Action.NOTIFICATION.getActionId())
				mUprotoAction = Action.NOTIFICATION;
			else if (mUprotoMessage.charAt(ProtoID.ACTION_ID.getID()) == Action.DEBUG.getActionId())
				mUprotoAction = Action.DEBUG;
			else if (mUprotoMessage.charAt(ProtoID.ACTION_ID.getID()) == Action.ANSWER.getActionId())
				mUprotoAction = Action.ANSWER;
			else if (mUprotoMessage.charAt(ProtoID.ACTION_ID.getID()) == Action.COMMAND.getActionId())
				mUprotoAction = Action.COMMAND;
			else if (mUprotoMessage.charAt(ProtoID.ACTION_ID.getID()) == Action.LEGACY.getActionId())
				mUprotoAction = Action.LEGACY;
			else
				mUprotoAction = null;
		}
		else 
		{
			// Any text that fails the pattern, and is not LEGACY, leaves the action null; callers
			// of getAction must expect that.
			Log.d("UnifiedProtocol", "UnifiedProtocol:mUprotoAction = null");
			mUprotoAction = null;
		} 
		// Initialize the new message data
		if ( mUprotoMessage.split(UNIFIED_PROTOCOL_DATA_SEP).length == 3)
			mUprotoData =  mUprotoMessage.split(UNIFIED_PROTOCOL_DATA_SEP)[1] + UNIFIED_PROTOCOL_DATA_SEP + mUprotoMessage.split(UNIFIED_PROTOCOL_DATA_SEP)[2]; 
		else if ( mUprotoMessage.split(UNIFIED_PROTOCOL_DATA_SEP).length > 1)
			mUprotoData =  mUprotoMessage.split(UNIFIED_PROTOCOL_DATA_SEP)[1]; 
		else
			mUprotoData = STR_EMPTY;
		
	}
	
	// Pattern for Unified protocol message check.
	private Boolean UProtoCheckMessage(){
		// matches requires the entire string to fit the pattern, not just a prefix.
		return (mUprotoMessage.matches(UNIFIED_PROTOCOL_PATTERN) == false)? false : true;
	}
	
	public Action getAction( ){
		return mUprotoAction;
	}
	
	public String getData( ){
		return mUprotoData;
	}
	
	public String getCmd( ){
		// Text before the first '[', e.g. "Pip.getVol[1000]" gives "Pip.getVol". Data with no '['
		// is returned whole.
		return mUprotoData.split("\\[")[0];
	}
	
	/**
	 * Takes the first-to-last bracketed span and removes every bracket, so "Pip.getVol[1000]"
	 * gives "1000" and "x[1][2]" gives "12". Without a match it returns an empty string.
	 */
	public String getAnswerData( ){
		Pattern p = Pattern.compile(UNIFIED_PROTOCOL_ANSWER_DATA);
		Matcher m = p.matcher(mUprotoData);
		if(m.find())
		{
			return m.group(0).replaceAll("\\]", "").replaceAll("\\[", "");
		}
		else
		{
			return STR_EMPTY;
		}
	}
	
	public String createNewPacketWithoutParams(Device destination, Action action, PipetteCommand command) {
		// Example: FREESCALE, COMMAND and PIP_GET_SN build "##B,F,C:Pip.getSN\r".
		return UNIFIED_PROTOCOL_HEADER + Device.BLUETOOTH.getDEviceId() + UNIFIED_PROTOCOL_SEP_STR + destination.getDEviceId() + UNIFIED_PROTOCOL_SEP_STR + action.getActionId() + UNIFIED_PROTOCOL_DATA_SEP + command.getCommand() + CR;
	}
	
	/**
	 * Needs at least one param. With none, the loop is skipped and params[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String createNewPacketWithParams(Device destination, Action action, PipetteCommand command, String... params) {
		String params_ = STR_EMPTY;
		int i;
		// Every param but the last gets a trailing ';', and the last is appended after the loop.
		// Example: PIP_SET_VOL with "1", "2" builds "##B,F,C:Pip.setVol=1;2\r".
		for (i = 0; i < params.length -1; i++) {
			params_ = params_ + params[i] +UNIFIED_PROTOCOL_PARAM_SEP;
		}
		params_ = params_ + params[i];
		return UNIFIED_PROTOCOL_HEADER + Device.BLUETOOTH.getDEviceId() + UNIFIED_PROTOCOL_SEP_STR + destination.getDEviceId() + UNIFIED_PROTOCOL_SEP_STR + action.getActionId() + UNIFIED_PROTOCOL_DATA_SEP + command.getCommand() +UNIFIED_PROTOCOL_PARAM_VAL_SEP+params_ + CR;
	}
	
	/**
	 * Character offsets in the header: in "##F,B,A" the source is at 2, the destination at 4 and
	 * the action at 6.
	 */
	private enum ProtoID {
		SRC_ID( 2), 
		DST_ID( 4), 
		ACTION_ID( 6);
		
		private int mId;
		
		private ProtoID( int id) {
			mId = id;
		}
		
		public int getID() {
			return mId;
		}
	}
	
	/**
	 * Each action is the single letter found at offset 6 of a message.
	 */
	public enum Action {
		COMMAND( 'C'),
		ANSWER( 'A'), 
		DEBUG( 'D'),
		NOTIFICATION( 'T'),
		LEGACY( 'L');
		
		private Character mAction;
		
		private Action(Character action) {
			mAction = action;
		}
		
		public Character getActionId() {
			return mAction;
		}
	}
	
	/**
	 * One-letter ids used in the source and destination slots of the header.
	 */
	public enum Device {
		HOST( 'H'),
		FREESCALE( 'F'),
		NORDIC( 'N'),
		BLUETOOTH( 'B');
		
		private Character mDevice;
		
		private Device(Character device) {
			mDevice = device;
		}
		
		public Character getDEviceId() {
			return mDevice;
		}
	}

	/**
	 * Command names as they appear after the colon in built packets.
	 */
	public enum PipetteCommand {
		PIP_M_DATA( "Pip.mData"), 
		PIP_GET_ID( "Pip.getId"), 
		CNT_GET_DAY( "Cnt.getDay"),
		CNT_SET_DAY( "Cnt.setDay"),
		CNT_GET_PERIOD( "Cnt.getPeriod"), 
		CNT_GET_MON( "Cnt.getMon"), 
		CNT_GET_ALL( "Cnt.getAll"), 
		CNT_RESET_ALL( "Cnt.resetAll"), 
		CNT_RESET_DAY( "Cnt.resetDay"), 
		CNT_RESET_MONTH( "Cnt.resetMon"), 
		CNT_GET_TOT_CYCLES( "Cnt.getTot"), 
		CNT_GET_PIP( "Cnt.getPip"), 
		CNT_GET_APP( "Cnt.getApp"), 
		CNT_GET_APP_PERIOD( "Cnt.getAppPeriod"), 
		CNT_SET_APP_ID( "Cnt.setAppId"), 
		CNT_PERIOD( "Cnt.period"), 
		PIP_GET_INIT( "Pip.getInit"), 
		PIP_SET_INIT( "Pip.setInit"), 
		CNT_RESET_TOT_CYCLES( "Cnt.resetTot"), 
		PIP_GET_VOL( "Pip.getVol"), 
		PIP_SET_VOL( "Pip.setVol"), 
		PIP_GET_RANGE( "Pip.getRng"), 
		PIP_GET_SN( "Pip.getSN"), 
		SVC_GET_NEXT_DATE( "Svc.getNextDate"), 
		SVC_SET_NEXT_DATE( "Svc.setNextDate"), 
		SVC_GET_LAST_DATE( "Svc.getLastDate"), 
		SVC_SET_LAST_DATE( "Svc.setLastDate"), 
		SVC_GET_TYPE( "Svc.getType"), 
		SVC_SET_TYPE( "Svc.setType"), 
		SVC_GET_CYC( "Svc.getCyc"), 
		SVC_SET_CYC( "Svc.setCyc"),
		SVC_GET_DAY( "Svc.getDay"), 
		SVC_SET_DAY( "Svc.setDay"), 
		MDE_ASP_REP( "Mde.aspREP"), 
		MDE_DISP_REP( "Mde.disREP"),
		MDE_DO_DISCARD( "Mde.doDiscard"), 
		MDE_CANCEL( "Mde.cancel"),
		MDE_CUSTOM_ASP( "Mde.cstmAsp"),
		MDE_CUSTOM_DISPENSE( "Mde.cstmDis"),
		MDE_CUSTOM_PURGE( "Mde.cstmPurge"),
		MDE_CONNECTION_MODE( "Mde.conn"),
		ACT_GET_STS( "Act.getSts"),
		ACT_GET_POS( "Act.getPos"),
		PIP_SET_NAME( "Pip.setName"),
		CLK_SET_UNIX_TIME( "Clk.setUnixTime"),
		CLK_GET_UNIX_TIME( "Clk.getUnixTime"),
		SVC_GET_TIME( "Svc.getTime"),
		MDE_CUSTOM_MIX( "Mde.cstmMix"),
		SCR_CLEAR( "Scr.clear"),
		ADJ_GET_INDIC( "Adj.getIndic"),
		PIP_GET_LOCK( "Pip.lock");
		
		private String mCommand;
		
		private PipetteCommand(String command) {
			mCommand = command;
		}
		
		public String getCommand() {
			return mCommand;
		}
	}
	
	/**
	 * Each event holds a two-character code.
	 */
	public enum pipetteEvenet {
		MESSAGE_ACTUATOR_STOP( "AS"),
		END_OF_CONNECTED_COMMAND( "EC"),
		MESSAGE_MENU( "MP"),
		MESSAGE_CMD_PRESSED( "CP"),
		MESSAGE_CMD_RELEASED( "CR"),
		MESSAGE_ROTARY_CLK( "R-"),
		MESSAGE_ROTARY_ANTI_CLK( "R+"),
		MESSAGE_ENTER_BOOT_MODE( "BI"),
		MESSAGE_EXIT_BOOT_MODE( "BO"),
		MESSAGE_USB_CABLE_PLUGGED( "PI"),
		MESSAGE_USB_CABLE_UNPLUGGED( "PO"),
		END_OF_CONNECTED_MIX( "EM"),
		START_OF_CONNECTED_COMMAND( "SC");
		
		private String mEvent;
		
		private pipetteEvenet(String event) {
			mEvent = event;
		}
		
		public String getEvent() {
			return mEvent;
		}
	}
	
	/**
	 * Each purge mode holds a fixed int code, read through getPurgeCode.
	 */
	public enum PurgeCode {
		purge_auto( 0), 
		purge_without_stop( 1), 
		purge_with_stop( 2), 
		Dispense_all( 3);

		private int mCode;
		
		private PurgeCode(int code) {
			mCode = code;
		}
		
		public int getPurgeCode() {
			return mCode;
		}
	}
	
}

/*
 * Keeps a pipette's mode, stage, connection status and phase as enum values, each carrying a
 * two-character code, and renders them either as JSON text or as a readable log line.
 * setPipetteStatus sets all four fields, empties the JSON object and refills it with three keys.
 * getPipetteStaus rewrites those keys from the current fields and returns the JSON text. The
 * "PPLStage" value joins the mode, stage, connection and phase codes in that order. For example,
 * PIPETTE, ASPIRATION, CONNECTED and waitingForClick give "06010401".
 */
package velnotia.api.comm.mobile.plugin.pipettePM2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PipetteStatus {

	private static final String TAG = "PipetteStatus";
	
	public enum Mode
	{
		STANDBY  ("00"),
		PIPETTE  ("06"),
		MIX      ("08"),
		MULTIDISPENSE  ("09"),
		REVERSE  ("03"),
		CUSTOM	 ("05"),
		UNKNOWN  ("FF");
		
	    private String mMode;
	    Mode( String mode)
	    {
	    	mMode = mode;
	    }
	    
	    public String getPipetteMode() { return  mMode;}
	};

	public enum Stage
	{
		STANDBY     ("00"),
		ASPIRATION  ("01"),
		DISPENSE    ("03"),
		MIX         ("02"),
		DISCARD     ("06"),
		PURGE       ("04"),
		UNKNOWN     ("FF");
		
	    private String mStage;
	    Stage( String stage)
	    {
	    	mStage = stage;
	    }
	    
	    public String getPipetteStage() { return mStage;}
	};

	/**
	 * STANDBY and executing share the code "00", so both give the same last two characters of
	 * PPLStage.
	 */
	public enum Phase
	{
		STANDBY             ("00"),
		waitingForClick     ("01"),
		executing           ("00"),
		waitingForCommand   ("10"),
		UNDOING			    ("80");
		
	    private String mPhase;
	    Phase( String phase)
	    {
	    	mPhase = phase;
	    }
	    
	    public String getPipettePhase() { return mPhase;}
	};


	public enum ConnectionStatus
	{
		WAITINGFORACKNOWLEDGE  ("01"),
		BLEENABLED             ("02"),
		CONNECTED              ("04");

	    private String mConnectionState;
	    ConnectionStatus( String status)
	    {
	    	mConnectionState = status;
	    }
	    public String getConnectionStatus() { return mConnectionState;}
	};

	

	/**
	 * Always holds exactly the keys "resetEvent", "NLastLostCBFCmd" and "PPLStage" once the
	 * constructor returns.
	 */
	private JSONObject mStatus;

	private Mode mMode;
	private Stage mStage;
	private Phase mPhase;
	private ConnectionStatus mConnectionStatus;

	/**
	 * The starting state is mode 00, stage 00, connection 04 and phase 10, so PPLStage is
	 * "00000410". The four setters run before any JSON call, so the fields are already set even if
	 * the exception is caught.
	 */
	public PipetteStatus() {
		mStatus = new JSONObject();
		try {
			setPipetteStatus(Mode.STANDBY, Phase.waitingForCommand, Stage.STANDBY, "", "");		//Initialize new pipette status
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Phase StatusGePhase() {
		return mPhase;
	}


	public void setPhase(Phase phase) {
		mPhase = phase;
	}

	public void setStage(Stage stage) {
		mStage = stage;
	}

	public void setConnectionStatus(ConnectionStatus state) {
		mConnectionStatus = state;
	}

	/**
	 * Each call recomputes PPLStage from the current fields, so changes made through the
	 * individual setters show up here. JSONObject.put replaces the old values.
	 */
	public String getPipetteStaus()
	{
		try {
			mStatus.put("resetEvent","NONE");
			mStatus.put("NLastLostCBFCmd","");
			mStatus.put("PPLStage", mMode.getPipetteMode() + mStage.getPipetteStage() +
									 mConnectionStatus.getConnectionStatus() + mPhase.getPipettePhase());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG ,"status : "+mStatus.toString());
		return mStatus.toString();
	}

	public void setPipetteStatus(Mode mode, Phase phase, Stage stage, String resetEvent, String NbLastLostCBFCmd) throws JSONException
	{
		setMode(mode);
		setStage(stage);
		setPhase(phase);
		// The connection status is forced to CONNECTED on every call; only setConnectionStatus can
		// change it afterwards.
		setConnectionStatus(ConnectionStatus.CONNECTED);

		// Remove all fields of existing pipette status
		while(mStatus.length() > 0){
			// Each pass takes a fresh key iterator and removes one key, so the length drops by one
			// until the loop ends at zero.
			mStatus.remove(mStatus.keys().next());
		}

		mStatus.put("resetEvent","NONE");
		mStatus.put("NLastLostCBFCmd","");
		mStatus.put("PPLStage", mMode.getPipetteMode() + mStage.getPipetteStage() +
				mConnectionStatus.getConnectionStatus() + mPhase.getPipettePhase());

	}

	/**
	 * Builds the text from the fields alone. The resetEvent and NLastLostCBFCmd parts are fixed
	 * literals and are not read from mStatus.
	 */
	public String statusToString()
	{
		String strLog;

		strLog = "PPLStage : " + mMode.getPipetteMode() + mStage.getPipetteStage() +
				mConnectionStatus.getConnectionStatus() + mPhase.getPipettePhase() ;
		strLog += " ==>(resetEvent : NONE) ; ";
		strLog += "(NLastLostCBFCmd : ) ; ";

		strLog += "(mode : ";

		// Each switch appends the matching constant's name. A constant without a case would append
		// nothing between the parentheses.
		switch(mMode)
		{
			case UNKNOWN: {
				strLog += "UNKNOWN";
				break;
			}
			case STANDBY: {
				strLog += "STANDBY";
				break;
			}
			case PIPETTE: {
				strLog += "PIPETTE";
				break;
			}
			case MIX:{
				strLog += "MIX";
				break;}
			case MULTIDISPENSE: { strLog+="MULTIDISPENSE";break;}
			case REVERSE:{
				strLog += "REVERSE";
				break;}
			case CUSTOM: {
				strLog += "CUSTOM";
				break;}
		}

		strLog += " ) ; (stage : ";
		switch(mStage)
		{
			case UNKNOWN: {
				strLog += "UNKNOWN";
				break;
			}
			case STANDBY: {
				strLog += "STANDBY";
				break;
			}
			case ASPIRATION: {
				strLog += "ASPIRATION";
				break;
			}
			case MIX: {
				strLog += "MIX";
				break;
			}
			case DISPENSE: {
				strLog += "DISPENSE";
				break;
			}
			case DISCARD: {
				strLog += "DISCARD";
				break;
			}
			case PURGE: {
				strLog += "PURGE";
				break;
			}
		}
		strLog += " ) ; (connection status : ";

		switch(mConnectionStatus)
		{
			case WAITINGFORACKNOWLEDGE: {
				strLog += "WAITINGFORACKNOWLEDGE";
				break;
			}
			case BLEENABLED: {
				strLog += "BLEENABLED";
				break;
			}
			case CONNECTED: {
				strLog += "CONNECTED";
				break;
			}
		}

		strLog += " ) ; (Phase : ";
		switch(mPhase)
		{
			case STANDBY: {
				strLog += "STANDBY";
				break;
			}
			case waitingForClick: {
				strLog += "waitingForClick";
				break;
			}
			case executing: {
				strLog += "executing";
				break;
			}
			case waitingForCommand: {
				strLog += "waitingForCommand";
				break;
			}
			case UNDOING: {
				strLog += "UNDOING";
				break;
			}
		}
		strLog += " )";

		return strLog;
	}
}

package com.ralmevio.eobject.backend.core.launch;

import com.ralmevio.eobject.backend.core.eobjectservice.EObjectServiceCaller;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe permettant d'executer l'auto-provisionning d'un agent.
 */
public abstract class AutoprovisioningExecutor {

	/**
	 * Le logger.
	 */
    private static final Logger LOGGER = LoggerFactory.getLogger( AutoprovisioningExecutor.class );
    
    /**
     * Methode permettant d'executer l'auto-provisionning d'un agent.
     */
    public static synchronized void execute(){
    	try {
	        // Only the first call on a fresh work directory returns true, because isFirstRun
	        // creates the marker file as it checks, so later restarts only auto-provision while
	        // the gateway is still preprovisioned.
	        if( LaunchAgent.isFirstRun() || GatewayManager.getInstance().getGateway().getStatus() == DeviceStatus.PREPROVISIONED ) {
	            LOGGER.debug( "is first running" );
	            checkAutoProvisioning();
	        }
    	} catch( IOException e ) {
			LOGGER.warn( "following exception was thrown", e );
		}
    }
    
    /**
     * Methode permettant de tester si l'agent doit s'auto-provisionner.
     */
    private static void checkAutoProvisioning(){
        if( GatewayManager.getInstance().getGateway().getStatus() == DeviceStatus.PREPROVISIONED ) {
            try {
                LOGGER.info( "agent will try to auto-provision" );
                EObjectServiceCaller.autoprovision();
                LOGGER.info( "autoprovisioning of agent successfully operated" );
            }
            catch( final IOException e ) {
                LOGGER.warn( "following exception was thrown during auto-provisioning of agent", e );
                return;
            }
        }
        // The status is set to ACTIVE only when auto-provisioning did not throw, so a failed
        // attempt is retried on a later start although the first-run marker already exists.
        GatewayManager.getInstance().getGateway().setStatus( DeviceStatus.ACTIVE );
        GatewayManager.getInstance().saveGateway();
    }
}

/*
 * Finishes or undoes an agent update left behind in a fixed update workspace, and is called by
 * LaunchAgent at startup and again when its run loop throws. execute picks the rollback or the
 * update path, then deletes the workspace, marks the gateway ACTIVE and saves it. runUpdate
 * replays the remaining update actions with step numbers derived from two saved action lists and a
 * saved request message. runRollbackUpdate undoes saved actions one at a time, persisting the
 * shrinking list before each step.
 */
package com.ralmevio.eobject.backend.core.launch;

import com.ralmevio.eobject.backend.core.action.ExecutableAction;
import com.ralmevio.eobject.backend.core.action.UpdateExecutor;
import com.ralmevio.eobject.backend.core.action.exception.ActionException;
import com.ralmevio.eobject.backend.core.action.impl.SendReportAction;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.tools.helper.ActionHelper;
import com.ralmevio.eobject.backend.core.tools.helper.FileHelper;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;
import com.ralmevio.eobject.device.api.DeviceMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe permettant d'executer l'action de mise a jour de l'agent.
 */
public abstract class UpgradeAgentExecutor {

	/**
	 * Le logger.
	 */
    private static final Logger LOGGER = LoggerFactory.getLogger( UpgradeAgentExecutor.class );

    /**
     * Methode permettant d'executer la mise a jour de l'agent.
     */
    public static synchronized void execute(){
    	final File updateWorkSpaceDir = new File("/opt/e-object-agent/updateWorkSpace");
    	// The workspace's existence is the only sign that an update was in progress; without it
    	// the method does nothing.
    	if( updateWorkSpaceDir.exists() ) {
            LOGGER.debug( "update is detected" );
            final File rollbackFile = new File("/opt/e-object-agent/updateWorkSpace", "rollback-started" );
            // The rollback-started marker chooses undoing the update over finishing it.
            if( rollbackFile.exists() ) {
                runRollbackUpdate();
            }
            else {
                runUpdate();
            }
            // Cleanup and the ACTIVE status follow whichever branch ran once it returns, even when
            // runUpdate only logged a failure.
            FileHelper.deleteFile("/opt/e-object-agent/updateWorkSpace");
            GatewayManager.getInstance().getGateway().setStatus( DeviceStatus.ACTIVE );
            GatewayManager.getInstance().saveGateway();
        }
    }

    /**
     * Methode permettant d'executer la mise a jour.
     */
    private static void runUpdate(){
        LOGGER.debug( "run update" );
        final File updateFile = new File("/opt/e-object-agent/updateWorkSpace", "update.xml");
        final File remainingFile = new File("/opt/e-object-agent/updateWorkSpace", "remainingUpdate.xml");
        final File requestFile = new File("/opt/e-object-agent/updateWorkSpace", "request.xml");
        // All three files are required; if any is missing nothing is replayed, yet execute still
        // deletes the workspace.
        if( updateFile.exists() && remainingFile.exists() && requestFile.exists() ) {
            final List<ExecutableAction> updateActions = ActionHelper.loadActions( "/opt/e-object-agent/updateWorkSpace", updateFile.getName() );
            // The total starts at 1 and adds one step per SendReportAction in the full update
            // list.
            int maxSteps = 1;
            for(ExecutableAction ea : updateActions){
            	if(ea instanceof SendReportAction){
            		maxSteps++;
            	}
            }
            final List<ExecutableAction> remainingActions = ActionHelper.loadActions( "/opt/e-object-agent/updateWorkSpace"
                    , remainingFile.getName() );
            // Counts the report steps not yet done, taken from the remaining list.
            int remainingSteps = 0;
            for(ExecutableAction ea : remainingActions){
            	if(ea instanceof SendReportAction){
            		remainingSteps++;
            	}
            }
            try (InputStream requestStream = new FileInputStream( requestFile )) {
				// DTDs and external entities are not processed when reading the request
				final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
				xmlInputFactory.setProperty( XMLInputFactory.SUPPORT_DTD, false );
				xmlInputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false );
				final JAXBContext context = JAXBContext.newInstance( DeviceMessage.class );
				final Unmarshaller unmarshaller = context.createUnmarshaller();
				// Reading through the configured stream reader makes the disabled DTD and entity
				// settings apply to the request.
				final DeviceMessage request = (DeviceMessage) unmarshaller.unmarshal(
						xmlInputFactory.createXMLStreamReader( requestStream ) );
				// Example: four SendReportAction entries in update.xml give maxSteps 5; two in
				// remainingUpdate.xml give a start step of 5 - 2 + 1 = 4, so reporting resumes at
				// step 4 of 5.
				try {
	                // as the report should be sent taking into account the actions launched before agent restarted,
	                // we have to compute initial step and max steps
	                new UpdateExecutor( maxSteps - remainingSteps + 1, maxSteps,
	                		remainingActions, request ).run();
	            }
	            catch( final ActionException e ) {
	                // A failed action is only logged, so execute still goes on to clear the
	                // workspace.
	                LOGGER.warn( "following exception was thrown", e );
	            }
				
			} catch (JAXBException | XMLStreamException | IOException e) {
				LOGGER.warn("following exception was thrown when unmarshal request message of update", e);
			}
            
        }
        else {
            LOGGER.warn(
                    "finish update failed because one of required file ({},{},{}) is missing in {}"
                    , updateFile, remainingFile, requestFile, "/opt/e-object-agent/updateWorkSpace" );
        }
    }

    /**
     * Methode permettant d'executer le rollback de la mise a jour.
     */
    private static void runRollbackUpdate(){
        LOGGER.debug( "run rollback action" );
        final List<ExecutableAction> actions = ActionHelper.loadActions( "/opt/e-object-agent/updateWorkSpace"
                , "rollbackUpdate.xml" );
        // A copy is trimmed so the list being iterated is never modified.
        final List<ExecutableAction> rollbackActions = new ArrayList<ExecutableAction>( actions );
        for( final ExecutableAction a : actions ) {
            // The current action is removed and the rest saved before it is undone, so a restart
            // during rollback reloads only the actions not yet started.
            rollbackActions.remove( 0 );
            ActionHelper.saveActions( rollbackActions, "/opt/e-object-agent/updateWorkSpace"
                    , "rollbackUpdate.xml" );
            a.rollback( a.getParameters() );
        }
    }
}

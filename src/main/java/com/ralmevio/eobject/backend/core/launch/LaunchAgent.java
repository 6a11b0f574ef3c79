package com.ralmevio.eobject.backend.core.launch;

import com.ralmevio.eobject.backend.core.Agent;
import com.ralmevio.eobject.backend.core.launch.params.LaunchAgentParams;
import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.EndDeviceManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.managers.NetworkManager;
import com.ralmevio.eobject.backend.core.managers.SubscriptionManager;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultConfigurationManagerImpl;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultEndDeviceManagerImpl;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultGatewayManagerImpl;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultNetworkManagerImpl;
import com.ralmevio.eobject.backend.core.managers.impl.DefaultSubscriptionManagerImpl;
import com.ralmevio.eobject.backend.core.messaging.MessageReceiver;
import com.ralmevio.eobject.backend.core.messaging.MessageSender;
import com.ralmevio.eobject.backend.core.tools.helper.StatusHelper;
import com.ralmevio.eobject.backend.core.watchdog.WatchDogListener;
import com.ralmevio.eobject.backend.core.webservice.JettyManager;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe permettant de lancer l'agent.
 */
public class LaunchAgent {

    /**
     * Nom du fichier permettant de savoir si l'agent s'execute pour la premiere fois.
     */
    public static final String FIRST_RUN_FILE = "first-run";

    /**
     * Le logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger( LaunchAgent.class );

    /**
     * Permet de stopper l'agent.
     */
    private static volatile boolean stopAgent = false;

    /**
     * Le statut actuelle de l'agent.
     */
    private static String currentStatus = "running";

    /**
     * Serveur Jetty.
     */
    private JettyManager jettyManager;

    /**
     * Le surveillant de la termination des autres composants de l'agent.
     */
    private WatchDogListener watchDogListener;

    /**
     * Methode pour lancer l'agent.
     *
     * @param args parametres
     */
    public static void main( final String[] args ) {
        new LaunchAgent().run( args );
    }

    /**
     * Methode permettant de lancer l'agent.
     *
     * @param args parametres
     */
    public void run( final String[] args ) {
        try {
            extractArgs( args );
            configManagers();
            startAgent();
            
            // instanciates and configures the server
            if(ConfigurationManager.getInstance().getBoolean( "jetty.server.start" )){
            	LOGGER.info("jetty will be started");
            	jettyManager = new JettyManager();
            	// starts the server
            	jettyManager.start();
            }
            else{
            	LOGGER.info("jetty will not be started");
            }
            
            // start the watchDogListener
            if(ConfigurationManager.getInstance().getBoolean( "watchDogListener.start" )){
            	try {
        			watchDogListener = new WatchDogListener();
        			new Thread(watchDogListener).start();
        		} catch (IOException e) {
        			LOGGER.warn("following exception was thrown", e);
        		}
            }
            else{
            	LOGGER.info("watchDogListener will not be started");
            }
            
            final boolean writeStatusActive = ConfigurationManager.getInstance().getBoolean( "write.status.active" );
            final String writeStatusFileName = ConfigurationManager.getInstance().getString( "write.status.file.path" );
            	
            // stopAgent is a volatile static field, and it is written from another
            // thread through stopAgent().
            while( !stopAgent ) {
            	if(writeStatusActive){
            		StatusHelper.writeStatus(currentStatus, writeStatusFileName);
            	}
                // The loop sees stopAgent at most once a minute, so stopping the agent can take up
                // to 60 seconds, and the status file is rewritten at that same rate.
                Thread.sleep( 60000L );
            }
            // stop all subscriptions
            for( final String subscriptionId : SubscriptionManager.getInstance().getSubscriptionIds() ) {
                SubscriptionManager.getInstance().get( subscriptionId ).stop();
            }
            
        }
        catch( final Throwable e ) {
            LOGGER.warn( "an exception was thrown", e );
            // Any failure while starting or running the agent, including an Error, falls back to
            // finishing or rolling back a pending upgrade.
            UpgradeAgentExecutor.execute();
        }
        finally {
            // stops the jetty server and the watchDogListener
            if(jettyManager != null){
            	// The finally block runs on both normal and failed exits, so the server and the
            	// watchdog are always released when they were created.
            	jettyManager.stop();
            }
            if(watchDogListener != null){
            	try {
					watchDogListener.stop();
				} catch (IOException e) {}
            }
        }
    }

    /**
     * Methode permettant d'extraire les arguments d'un menu de possibilites et de les affecter
     * aux bonnes variables.
     *
     * @param args parametres
     */
    public void extractArgs( final String[] args ) {
        // Two arguments are required: the configuration directory and the work directory. An
        // optional third one gives the external files directory.
        if( args.length < 2 ) {
            throw new RuntimeException( "for running this class give 2 parameters : configDirectory and workDirectory" );
        }
        LaunchAgentParams.setConfigDirectory( args[0] );
        if( !new File( LaunchAgentParams.getConfigDirectory() ).isDirectory() ) {
            throw new RuntimeException( "the first parameter is not a directory" );
        }
        LaunchAgentParams.setWorkDirectory( args[1] );
        final File f = new File( LaunchAgentParams.getWorkDirectory() );
        // mkdirs also creates missing parent directories. The work directory must exist before
        // isFirstRun writes its marker file into it.
        if( !f.exists() && !f.mkdirs() ) {
            LOGGER.warn( "directory {} can not be created", f );
            throw new RuntimeException( "work directory can not be created" );
        }
        if( args.length > 2 ) {
            LaunchAgentParams.setExternalFilesDirectory( args[2] );
            LOGGER.info( "externalFilesDirectory = {}", LaunchAgentParams.getExternalFilesDirectory() );
            final File dir = new File( LaunchAgentParams.getExternalFilesDirectory() );
            if( !dir.isDirectory() ) {
                throw new RuntimeException( "externalFilesDirectory given is not a directory" );
            }
        }
    }

    /**
     * Methode permettant d'affecter les bons fichiers pour les managers par defaut.
     */
    public void configManagers() {
        // Each manager's implementation name is set here, before startAgent first calls
        // getInstance on that manager.
        ConfigurationManager.setImplementationName( DefaultConfigurationManagerImpl.class.getName() );
        NetworkManager.setImplementationName( DefaultNetworkManagerImpl.class.getName() );
        GatewayManager.setImplementationName( DefaultGatewayManagerImpl.class.getName() );
        EndDeviceManager.setImplementationName( DefaultEndDeviceManagerImpl.class.getName() );
        SubscriptionManager.setImplementationName( DefaultSubscriptionManagerImpl.class.getName() );
    }

    /**
     * Methode permettant de lancer les managers.
     */
    public void startAgent() {
        LOGGER.info( "start agent : configDirectory={}, workDirectory={}", new Object[] { LaunchAgentParams.getConfigDirectory(),
            LaunchAgentParams.getWorkDirectory() } );
        
        // executes auto-provisionning of gateway if first start of agent
        AutoprovisioningExecutor.execute();

        final MessageSender messageSender = GatewayManager.getInstance().getSenderImpl();
        messageSender.init();
        // A pending upgrade is finished after the sender is initialised, presumably so that report
        // actions can send messages, and before the receiver starts taking requests.
        UpgradeAgentExecutor.execute();
        final MessageReceiver messageReceiver = GatewayManager.getInstance().getReceiverImpl();
        final Agent agent = new Agent();
        // The listener is attached before init so that messages arriving right after
        // initialisation reach the agent.
        messageReceiver.setMessageListener( agent );
        messageReceiver.init();
        //initialisation des endevices
        EndDeviceManager.getInstance().init();
        //demarrage des souscriptions
        for( final String subscriptionId : SubscriptionManager.getInstance().getSubscriptionIds() ) {
            SubscriptionManager.getInstance().get( subscriptionId ).start();
        }
       
        LOGGER.info( "agent initialized" );
    }

    /**
     * Methode pour stopper l'agent.
     */
    public static void stopAgent() {
        stopAgent = true;
    }

    /**
     * Methode pour savoir si on lance l'agent pour la premiere fois.
     *
     * @return vrai si on lance l'agent la premiere fois
     * @throws IOException si le fichier de premier lancement ne peut pas etre cree
     */
    public static boolean isFirstRun() throws IOException {
        final File firstRun = new File( LaunchAgentParams.getWorkDirectory(), LaunchAgent.FIRST_RUN_FILE );
        // Checking for the marker and creating it happen together: the call that creates the file
        // returns true, and any later call returns false.
        return !firstRun.exists() ? firstRun.createNewFile() : false;
    }

    /**
     * @param currentStatus the currentStatus to set
     */
    public static synchronized void setCurrentStatus( final String currentStatus ) {
        LaunchAgent.currentStatus = currentStatus;
    }
}

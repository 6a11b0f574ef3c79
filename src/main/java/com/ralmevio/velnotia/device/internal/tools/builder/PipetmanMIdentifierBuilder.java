/*
 * Parses an identifier of the form model-firmware into a PipetmanMIdentifier, resolving the model
 * through PipetteModelBuilder. A string equal to the BOOT_VELNOTIA prefix is taken as a model with
 * an empty firmware version. Any other string that does not fit the pattern, or whose model cannot
 * be resolved, raises a DeviceAPIException.
 */
package com.ralmevio.velnotia.device.internal.tools.builder;

import com.ralmevio.velnotia.device.api.exception.DeviceAPIException;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetmanMIdentifier;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModel;
import com.ralmevio.velnotia.device.api.model.pipetman.PipetteModelType;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to create pipetman M identifier from string.
 */
public abstract class PipetmanMIdentifierBuilder
{

    private static final Logger LOGGER = LoggerFactory.getLogger( PipetmanMIdentifierBuilder.class );

    private static final MessageFormat FORMAT = new MessageFormat( "{0}-{1}" );

    public static PipetmanMIdentifier fromString( String pipetmanMIdentifier ) throws DeviceAPIException
    {
        LOGGER.info( "building pipetman M Identifier from {}", pipetmanMIdentifier );
        PipetmanMIdentifier identifier = new PipetmanMIdentifier();
        // The bare prefix is accepted without a firmware part, which the dash pattern below would
        // otherwise require.
        if ( PipetteModelType.BOOT_VELNOTIA.getPrefix().equals( pipetmanMIdentifier ) )
        {
            PipetteModel model = PipetteModelBuilder.fromString( pipetmanMIdentifier );
            identifier.setModel( model );
            identifier.setFirmwareVersion( "" );
        }
        else
        {
            try
            {
                // {0} takes the text up to the first dash and {1} takes the rest, so "A-1.2-3"
                // gives model "A" and firmware "1.2-3".
                Object[] values = FORMAT.parse( pipetmanMIdentifier );
                identifier.setModel( PipetteModelBuilder.fromString( values[0].toString() ) );
                identifier.setFirmwareVersion( values[1].toString() );
            }
            catch ( Throwable t )
            {
                throw new DeviceAPIException(
                        String.format( "(%s) is an invalid pipetman M Identifier", pipetmanMIdentifier ) );
            }
        }

        return identifier;
    }

}

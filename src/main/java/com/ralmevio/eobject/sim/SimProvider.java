/*
 * Declares a JAX-RS resource under /provider-api. Its three SIM calls take the serial ID from the
 * path and answer with a SIMStatus in XML or JSON, or fail with SimProviderException. A fourth
 * call lists what the provider supports.
 */
package com.ralmevio.eobject.sim;

import com.ralmevio.eobject.sim.exception.SimProviderException;

import java.util.Collection;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("/provider-api")
@Produces({"text/xml", "application/json"})
@Consumes({"text/xml", "application/json"})
public interface SimProvider {
    
    @GET
    @Path("/{serialID}/status")
    public SIMStatus getStatus(@PathParam("serialID") String simUuid) throws SimProviderException;
    
    @GET
    @Path("/{serialID}/activate")
    public SIMStatus activate(@PathParam("serialID") String simUuid) throws SimProviderException;
    
    @GET
    @Path("/{serialID}/suspend")
    public SIMStatus suspend(@PathParam("serialID") String simUuid) throws SimProviderException;
    
    @GET
    @Path("/capabilities")
    public Collection<SimProviderCapability> getProviderCapabilities();
}

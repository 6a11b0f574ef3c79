/*
 * Static client for the e-object server's HTTP API. It reads the server version and time, pushes
 * the local gateway model, reports status, provisions the gateway and fetches the server-side
 * model. Each public method reads the agent login and password from ConfigurationManager and
 * installs them as the JVM-wide default Authenticator. It then builds its URL through getURL and
 * opens one HttpURLConnection per request, disconnecting in a finally block. The gateway sent or
 * identified comes from GatewayManager's current instance. All public methods are static
 * synchronized on the class, so at most one of them runs at a time.
 */
package com.ralmevio.eobject.backend.core.eobjectservice;

import com.ralmevio.eobject.backend.core.managers.ConfigurationManager;
import com.ralmevio.eobject.backend.core.managers.GatewayManager;
import com.ralmevio.eobject.backend.core.tools.authenticator.NetAuthenticator;
import com.ralmevio.eobject.backend.core.tools.helper.URLHelper;
import com.ralmevio.eobject.core.model.AbstractDevice;
import com.ralmevio.eobject.core.model.Gateway;
import com.ralmevio.eobject.core.model.enums.DeviceStatus;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EObjectServiceCaller {

    private static final Logger LOGGER = LoggerFactory.getLogger(EObjectServiceCaller.class);

    /**
     * Only static methods are offered, and the private constructor prevents instances.
     */
    private EObjectServiceCaller() {

    }

    /**
     * The path is appended to the configured base URL with no normalisation, so a base ending in a
     * slash gives a doubled slash before api. A malformed result throws MalformedURLException.
     */
    private static URL getURL(String apiPath) throws MalformedURLException {
        String serverURL = ConfigurationManager.getInstance().getString("server.eobject.url");
        String url = serverURL + apiPath;
        LOGGER.debug("access to url : {}", url);
        return new URL(url);
    }

    /**
     * @return
     * @throws IOException
     */
    public static synchronized String getVersion() throws IOException {

        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        // setDefault replaces the authenticator for the whole JVM. The connection below answers
        // server authentication challenges with these credentials.
        Authenticator.setDefault(new NetAuthenticator(login, password));

        URL url = getURL("/api/e-object/version");
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        try {
            // getResponseCode sends the GET request. Here only exactly 200 counts as success,
            // unlike the 2xx range accepted by the update methods.
            int code = huc.getResponseCode();
            String msg = huc.getResponseMessage();
            if (code != 200) {
                throw new IOException("get version failed : code=" + code + ", msg=" + msg);
            }
            String version = "";
            DataInputStream dis = new DataInputStream(huc.getInputStream());
            try {
                String line;
                // Lines are joined with their terminators removed, so a body of 1.2 on one line
                // and 3 on the next yields 1.23. An empty body yields the empty string.
                while ((line = dis.readLine()) != null) {
                    version += line;
                }
            } finally {
                dis.close();
            }
            return version;
        } finally {
            huc.disconnect();
        }
    }

    /**
     * @return
     * @throws IOException
     */
    public static synchronized String getTime(int timeout) throws IOException {

        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        Authenticator.setDefault(new NetAuthenticator(login, password));

        URL url = getURL("/api/e-object/time");
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        try {
            // The timeout is in milliseconds and applies separately to connecting and to reading.
            // Zero means no limit, and a negative value throws IllegalArgumentException.
            huc.setConnectTimeout(timeout);
            huc.setReadTimeout(timeout);
            int code = huc.getResponseCode();
            String msg = huc.getResponseMessage();
            if (code != 200) {
                throw new IOException("get eobject time failed : code=" + code + ", msg=" + msg);
            }
            String time = "";
            DataInputStream dis = new DataInputStream(huc.getInputStream());
            try {
                String line;
                while ((line = dis.readLine()) != null) {
                    time += line;
                }
            } finally {
                dis.close();
            }
            // Returned as the raw joined text; no time format is parsed here.
            return time;
        } finally {
            huc.disconnect();
        }
    }

    /**
     * 
     * Update the gateway in e-object by posting it as XML.
     * 
     * @throws IOException
     *             unable to open connection for the given URL
     * 
     */
    public static synchronized void updateGatewayWithXML() throws IOException {

        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        Authenticator.setDefault(new NetAuthenticator(login, password));

        try {
            // set the url
            URL url = getURL("/api/e-object/updateGatewayWithXML");
            // create the connection and set necessary properties
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            try {
                huc.setRequestMethod("POST");
                huc.setRequestProperty("content-type", "text/xml");
                // Output must be enabled before the body is written, and the body must be written
                // before getResponseCode, which sends the request.
                huc.setDoOutput(true);
                // write the gateway into the connection request body
                try {
                    JAXBContext context = JAXBContext.newInstance(new Class[] { Gateway.class });
                    Marshaller m = context.createMarshaller();
                    // The current gateway from GatewayManager is marshalled straight into the
                    // request body, with no buffer in between.
                    m.marshal(GatewayManager.getInstance().getGateway(), huc.getOutputStream());
                    huc.getOutputStream().flush();
                    int code = huc.getResponseCode();
                    String msg = huc.getResponseMessage();
                    // check response
                    if (code < 200 || code > 299) {
                        // Any code from 200 to 299 counts as success. This IOException is not
                        // caught below, so it reaches the caller.
                        throw new IOException("update gateway with xml failed : code=" + code + ", msg=" + msg);
                    }
                } catch (JAXBException e) {
                    // A marshalling failure is only logged; the method then returns normally.
                    LOGGER.warn("following exception was thrown", e);
                }

            } catch (ProtocolException e) {
                LOGGER.warn("following exception was thrown", e);
            } finally {
                huc.disconnect();
            }
        } catch (MalformedURLException e) {
            LOGGER.warn("following exception was thrown", e);
        }
    }

    /**
     * Sends each simple-typed attribute of the current gateway as its own request. Fields are
     * gathered by reflection from the gateway's runtime class up through every superclass,
     * skipping names listed in FORBIDDEN_GENERAL_ATTRIBUTES_REMOTE_UPDATE. Each non-blank value is
     * then sent in the URL path of one request. A failure on one field is logged and the loop
     * moves on, so one failing field never stops the remaining ones.
     */
    public static synchronized void updateGatewayAttributes() throws IOException {
        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        Authenticator.setDefault(new NetAuthenticator(login, password));
        List<Field> fields = new ArrayList<Field>();
        Class currentClass = GatewayManager.getInstance().getGateway().getClass();
        while (currentClass != null) {
            for (Field f : currentClass.getDeclaredFields()) {

                if (AbstractDevice.FORBIDDEN_GENERAL_ATTRIBUTES_REMOTE_UPDATE.contains(f.getName())) {
                    continue;
                }

                // Only primitives, String, Integer, Long and enums are kept. A boolean field is
                // sent, but a Boolean or Double field is skipped, as is any object or collection
                // field.
                if (f.getType().isPrimitive() || f.getType() == String.class || f.getType() == Integer.class || f.getType() == Long.class || f.getType().isEnum()) {
                    fields.add(f);
                }
            }
            currentClass = currentClass.getSuperclass();
        }
        String deviceId = GatewayManager.getInstance().getGateway().getId();
        for (Field f : fields) {
            try {
                f.setAccessible(true);
                Gateway g = GatewayManager.getInstance().getGateway();
                try {
                    String fieldValue;
                    // Null becomes the empty string and blank values are skipped, so a field
                    // holding three spaces sends no request.
                    if (f.get(g) == null) {
                        fieldValue = "";
                    } else {
                        fieldValue = f.get(g).toString();
                    }
                    if (fieldValue.trim().isEmpty()) {
                        LOGGER.debug("field {} will be ignored because of value null or empty", f.getName());
                    } else {
                        try {
                            // Only the value passes through URLHelper.encode; the device id and
                            // the field name go into the path as they are. For field name, the
                            // path is the device id, then general, then name, then the encoded
                            // value.
                            String apiPath = new MessageFormat("/api/e-object/updateDeviceAttributes/{0}/{1}/{2}/{3}").format(new Object[] { deviceId, "general", f.getName(), URLHelper.encode(fieldValue) });
                            URL url = getURL(apiPath);
                            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                            try {
                                // No method is set, so the request is a GET with no body.
                                int code = huc.getResponseCode();
                                String msg = huc.getResponseMessage();
                                if (code < 200 || code > 299) {
                                    // This exception, like any other for a field, is caught by the
                                    // Throwable handler below and only logged.
                                    throw new IOException("eobjectService returned code=" + code + " msg=" + msg);
                                }
                            } catch (ProtocolException e) {
                                LOGGER.warn("following exception was thrown", e);
                            } finally {
                                huc.disconnect();
                            }
                        } catch (MalformedURLException e) {
                            LOGGER.warn("following exception was thrown", e);
                        }

                    }
                    f.setAccessible(false);
                } catch (IllegalAccessException e) {
                    LOGGER.warn("following exception was thrown", e);
                }
            } catch (Throwable e) {
                LOGGER.warn("following exception was thrown updating field " + f.getName(), e);
            }
        }
    }

    /**
     * @param status
     * @throws IOException
     */
    public static synchronized void updateGatewayStatus(DeviceStatus status) throws IOException {

        // Only ACTIVE and UPGRADING are accepted. Any other status, including null, is rejected
        // before credentials are set or a connection is opened.
        List<DeviceStatus> allowedStatus = Arrays.asList(new DeviceStatus[] { DeviceStatus.ACTIVE, DeviceStatus.UPGRADING });
        if (!allowedStatus.contains(status)) {
            throw new IOException("changeStatus e-object service only accepts following status " + allowedStatus + ", current is " + status);
        }

        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        Authenticator.setDefault(new NetAuthenticator(login, password));

        try {
            // The gateway id and the status's string form are appended without encoding, and the
            // POST carries no body.
            String apiPath = "/api/e-object/upgradeGateway/" + GatewayManager.getInstance().getGateway().getId() + "/" + status;
            // set the url
            URL url = getURL(apiPath);
            // create the connection and set necessary properties
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            try {
                huc.setRequestMethod("POST");

                // getResponseCode sends the POST, and any 2xx code counts as success.
                int code = huc.getResponseCode();
                String msg = huc.getResponseMessage();
                // check response
                if (code < 200 || code > 299) {
                    throw new IOException("update status failed : code=" + code + ", msg=" + msg);
                }
            } catch (ProtocolException e) {
                LOGGER.warn("following exception was thrown", e);
            } finally {
                huc.disconnect();
            }
        } catch (MalformedURLException e) {
            LOGGER.warn("following exception was thrown", e);
        }
    }

    /**
     * autoprovision the gateway in e-object
     */
    public static synchronized void autoprovision() throws IOException {

        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        Authenticator.setDefault(new NetAuthenticator(login, password));

        try {
            // Posts the same marshalled gateway XML as updateGatewayWithXML, but to the
            // provisioning endpoint.
            String apiPath = "/api/provisioning/basic/provision";
            // set the url
            URL url = getURL(apiPath);
            // create the connection and set necessary properties
            HttpURLConnection huc = (HttpURLConnection) url.openConnection();
            try {
                huc.setRequestMethod("POST");
                huc.setRequestProperty("content-type", "text/xml");
                huc.setDoOutput(true);
                // write the gateway into the connection request body
                try {
                    JAXBContext context = JAXBContext.newInstance(new Class[] { Gateway.class });
                    Marshaller m = context.createMarshaller();
                    m.marshal(GatewayManager.getInstance().getGateway(), huc.getOutputStream());
                    int code = huc.getResponseCode();
                    String msg = huc.getResponseMessage();
                    // check response
                    if (code < 200 || code > 299) {
                        // Non-2xx codes reach the caller as IOException, while ProtocolException
                        // and a malformed URL are only logged.
                        throw new IOException("eobjectService returned code=" + code + " msg=" + msg);
                    }
                } catch (JAXBException e) {
                    // ignored
                }
            } catch (ProtocolException e) {
                LOGGER.warn("following exception was thrown", e);
            } finally {
                huc.disconnect();
            }
        } catch (MalformedURLException e) {
            LOGGER.warn("following exception was thrown", e);
        }
    }

    /**
     * @throws IOException
     * @throws JAXBException
     */
    public static synchronized Gateway getEObjectModel() throws IOException, JAXBException {
        // Unlike the update methods, this method lets failures propagate. HTTP errors, connection
        // problems and stream parse errors arrive as IOException, and JAXB errors as
        // JAXBException. The gateway id is URL-encoded in this path.
        String login = ConfigurationManager.getInstance().getString("agent.login");
        String password = ConfigurationManager.getInstance().getString("agent.password");
        Authenticator.setDefault(new NetAuthenticator(login, password));

        String gatewayId = GatewayManager.getInstance().getGateway().getId();
        URL url = getURL("/api/gateway/get/" + URLHelper.encode(gatewayId));
        HttpURLConnection huc = (HttpURLConnection) url.openConnection();
        try {
            int code = huc.getResponseCode();
            String msg = huc.getResponseMessage();
            if (code != 200) {
                throw new IOException("get eobject model failed : code=" + code + ", msg=" + msg);
            }

            // Unmarshalling goes through a StAX reader rather than the raw stream, so the factory
            // properties set below govern how the response is parsed.
            JAXBContext context = JAXBContext.newInstance(new Class[] { Gateway.class });
            Unmarshaller u = context.createUnmarshaller();
            // parse without DTDs or external entities
            XMLInputFactory xif = XMLInputFactory.newInstance();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            try {
                return (Gateway) u.unmarshal(xif.createXMLStreamReader(huc.getInputStream()));
            } catch (XMLStreamException e) {
                // Errors from creating the reader or parsing are rewrapped so that callers handle
                // them as IOException.
                throw new IOException(e);
            }

        } finally {
            // The return above evaluates unmarshal first, so the connection closes only after the
            // whole response has been read.
            huc.disconnect();
        }
    }
}

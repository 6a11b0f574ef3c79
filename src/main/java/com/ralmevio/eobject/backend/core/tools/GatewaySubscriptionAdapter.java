/*
 * Serializes a DeviceSubscription with Gson as a two-field object: the runtime class name under
 * "type" and the object's own fields under "properties". It reads the object back by loading that
 * class by name, so subtypes survive a round trip through the interface type. The inner calls name
 * the concrete class rather than DeviceSubscription, so an adapter registered for the interface
 * type alone is not invoked again for them.
 */
package com.ralmevio.eobject.backend.core.tools;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.ralmevio.eobject.backend.core.subscription.DeviceSubscription;

/**
 * Writes a {@link DeviceSubscription} with the name of its class, so that it is read back as the
 * same implementation: {@code {"type":"...PeriodicSubscription","properties":{...}}}.
 */
public class GatewaySubscriptionAdapter implements JsonSerializer<DeviceSubscription>, JsonDeserializer<DeviceSubscription> {

	private static final String TYPE = "type";

	private static final String PROPERTIES = "properties";

	@Override
	public JsonElement serialize(DeviceSubscription src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
		result.addProperty(TYPE, src.getClass().getName());
		// Passing src.getClass() instead of typeOfSrc makes Gson write the fields of the subclass
		// and not only those of the declared type.
		result.add(PROPERTIES, context.serialize(src, src.getClass()));
		return result;
	}

	@Override
	public DeviceSubscription deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject object = json.getAsJsonObject();
		String type = object.get(TYPE).getAsString();
		// Class.forName uses the stored name as it is, so renaming or moving a subscription class
		// makes JSON written earlier unreadable.
		try {
			return context.deserialize(object.get(PROPERTIES), Class.forName(type));
		} catch (ClassNotFoundException e) {
			throw new JsonParseException("unknown subscription type " + type, e);
		}
	}
}

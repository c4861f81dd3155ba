/*
 * Turns a JSON number of epoch milliseconds back into a java.util.Date when Gson reads a document,
 * mirroring JsonDateSerializer so stored dates round-trip to the millisecond.
 */
package snap.db.cosmosdb;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Reads a Date written by JsonDateSerializer (epoch milliseconds).
 */
public class JsonDateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return new Date(json.getAsLong());
	}
}

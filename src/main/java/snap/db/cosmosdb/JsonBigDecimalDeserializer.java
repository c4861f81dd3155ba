package snap.db.cosmosdb;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Reads a BigDecimal written by JsonBigDecimalSerializer; a plain JSON number is read as well.
 */
public class JsonBigDecimalDeserializer implements JsonDeserializer<BigDecimal> {

	@Override
	public BigDecimal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return new BigDecimal(json.getAsString());
	}
}

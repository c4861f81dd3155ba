package snap.db.cosmosdb;

import java.lang.reflect.Type;
import java.math.BigDecimal;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes a BigDecimal as its plain text, since Cosmos DB numbers are doubles and would lose
 * precision.
 */
public class JsonBigDecimalSerializer implements JsonSerializer<BigDecimal> {

	@Override
	public JsonElement serialize(BigDecimal src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.toPlainString());
	}
}

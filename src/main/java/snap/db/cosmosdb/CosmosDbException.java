package snap.db.cosmosdb;

/**
 * Thrown for any failure in CosmosDb work, either with a message or wrapping the cause.
 */
public class CosmosDbException extends Exception {
	private static final long serialVersionUID = 1L;

	public CosmosDbException(String message) {
		super(message);
	}

	public CosmosDbException(Throwable cause) {
		super(cause);
	}
}

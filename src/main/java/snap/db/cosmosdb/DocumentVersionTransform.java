package snap.db.cosmosdb;

import com.microsoft.azure.documentdb.Document;

/**
 * Upgrades a stored document by one version. CosmosDb applies the transforms in list order,
 * starting at the document's "_snapversion" (1 when absent): transform i turns version i+1 into
 * version i+2.
 */
public interface DocumentVersionTransform {

	void modifyDocument(Document document);
}

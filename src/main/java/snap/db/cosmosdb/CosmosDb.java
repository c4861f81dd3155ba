/*
 * Maps a Serializable bean class to a Cosmos DB (DocumentDB) collection named after the bean's
 * lowercased simple class name. The constructor asks the subclass's initFields for the id field
 * names and checks them, then creates the collection once per connection and subclass, calling
 * loadInitialData only when createTable returns true. insert, update, delete and select convert
 * beans through serializeDocument and deserializeFromDocument, which stamp a _snapversion and run
 * DocumentVersionTransforms on older documents. Subclasses register named query templates with
 * createQuery, and getQuery hands out a fresh CosmosQuery copy that binds parameters, reads
 * results and may cache them.
 */
package snap.db.cosmosdb;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.microsoft.azure.documentdb.ConflictResolutionPolicy;
import com.microsoft.azure.documentdb.Document;
import com.microsoft.azure.documentdb.DocumentClientException;
import com.microsoft.azure.documentdb.FeedResponse;
import com.microsoft.azure.documentdb.IndexingPolicy;
import com.microsoft.azure.documentdb.PartitionKeyDefinition;
import com.microsoft.azure.documentdb.RequestOptions;
import com.microsoft.azure.documentdb.ResourceResponse;
import com.microsoft.azure.documentdb.SqlParameter;
import com.microsoft.azure.documentdb.SqlParameterCollection;
import com.microsoft.azure.documentdb.SqlQuerySpec;
import com.microsoft.azure.documentdb.UniqueKeyPolicy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import snap.bean.ObjectMapper;
import snap.cache.Cache;
import snap.cache.CacheManager;

public abstract class CosmosDb<bean extends Serializable> {
	/**
	 * One Gson instance is shared by every subclass, with Date and BigDecimal adapters registered
	 * for both directions.
	 */
	private static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer()).registerTypeAdapter(Date.class, new JsonDateDeserializer()).registerTypeAdapter(BigDecimal.class, new JsonBigDecimalSerializer()).registerTypeAdapter(BigDecimal.class, new JsonBigDecimalDeserializer()).create();

	/**
	 * Id names with the first letter lowercased, used as Document keys; beanIdFieldNames keeps the
	 * names as initFields returned them and is what ObjectMapper is called with.
	 */
	private String[] beanIdFields = null;
	private String[] beanIdFieldNames = null;
	private UniqueKeyPolicy uniqueKeyPolicy = new UniqueKeyPolicy();
	private ConflictResolutionPolicy conflictResolutionPolicy;
	private Integer defaultTimeToLive = null;
	private IndexingPolicy indexingPolicy;
	/**
	 * Read by the constructor right after initFields, so setPartitionKey only takes effect when
	 * called from initFields; a subclass constructor body runs too late.
	 */
	private List<String> partitionKeyPaths = new ArrayList<String>();
	private Map<String, CosmosQuery> queries = new HashMap<>();
	private CosmosConnection cosmosConnection;
	private CacheManager cacheManager;
	private Class<bean> beanClass;
	private List<DocumentVersionTransform> documentVersionTransforms;
	private bean beanObject;
	private String collectionName;
	private String baseId;
	private String docsId;
	private PartitionKeyDefinition partitionKeyDefinition;

	/**
	 * Per connection, the subclasses whose collection has already been created, so createTable
	 * runs once per connection and subclass in this JVM.
	 */
	private static final Map<CosmosConnection, Set<Class<? extends CosmosDb<?>>>> documentsBuilt = new HashMap<>();
	/**
	 * Per subclass, the transform list built once by createDocumentVersionTransforms and then
	 * shared by all its instances.
	 */
	private static final Map<Class<? extends CosmosDb<?>>, List<DocumentVersionTransform>> documentsVersioningMap = new HashMap<>();

	protected CosmosDb(CosmosConnection cosmosConnection, CacheManager cacheManager, Class<bean> beanClass) throws CosmosDbException {
		this.cosmosConnection = cosmosConnection;
		this.cacheManager = cacheManager;
		this.beanClass = beanClass;
		documentVersionTransforms = documentsVersioningMap.get(getClass());
		if (documentVersionTransforms == null) {
			synchronized (documentsVersioningMap) {
				if (!documentsVersioningMap.containsKey(getClass())) {
					documentVersionTransforms = createDocumentVersionTransforms();
					documentsVersioningMap.put((Class) getClass(), documentVersionTransforms);
				} else {
					documentVersionTransforms = documentsVersioningMap.get(getClass());
				}
			}
		}
		// initFields returns a comma-separated list or null; for example "OrgId,UserId" gives
		// names [OrgId, UserId] and fields [orgId, userId]. Spaces are not trimmed, so "OrgId,
		// UserId" keeps " UserId".
		String idFieldNames = initFields();
		if (idFieldNames != null) {
			beanIdFieldNames = idFieldNames.split(",");
			beanIdFields = new String[beanIdFieldNames.length];
			for (int i = 0; i < beanIdFields.length; i++) {
				beanIdFields[i] = beanIdFieldNames[i].substring(0, 1).toLowerCase() + beanIdFieldNames[i].substring(1);
			}
		}
		try {
			beanObject = beanClass.newInstance();
			// Only a single id field has to be String-typed, because insert may fill it with a
			// UUID string; compound id fields are not type-checked.
			if (beanIdFields != null && beanIdFields.length == 1) {
				for (String name : beanIdFieldNames) {
					if (!String.class.equals(ObjectMapper.getFieldType(name, beanObject))) {
						throw new CosmosDbException("Bean type '" + beanClass.getName() + "' does not have a String id Property '" + name + "'. Cosmos requires such a field in every bean");
					}
				}
			}
		} catch (InstantiationException e) {
			throw new CosmosDbException(e);
		} catch (IllegalAccessException e) {
			throw new CosmosDbException(e);
		}
		// For a bean class UserAccount this gives collection "useraccount", baseId
		// "<dbBaseLink>/colls/useraccount" and docsId with "/docs/" appended.
		collectionName = beanClass.getSimpleName().toLowerCase();
		baseId = cosmosConnection.getDbBaseLink() + "/colls/" + collectionName;
		docsId = baseId + "/docs/";
		if (partitionKeyPaths.size() > 0) {
			partitionKeyDefinition = new PartitionKeyDefinition();
			partitionKeyDefinition.setPaths(partitionKeyPaths);
		}

		// Locking on the subclass's Class object stops two instances of the same subclass from
		// creating the collection at once. The subclass is marked built even when createTable
		// returns false, in which case loadInitialData is skipped.
		if (!hasDocumentBeenBuild()) {
			synchronized (this.getClass()) {
				if (!hasDocumentBeenBuild()) {
					if (cosmosConnection.createTable(collectionName, uniqueKeyPolicy, conflictResolutionPolicy, defaultTimeToLive, indexingPolicy, partitionKeyDefinition)) {
						loadInitialData();
					}
					documentHasBeenBuilt();
				}
			}

		}
	}

	protected CosmosDb(CosmosConnection cosmosConnection, Class<bean> beanClass) throws CosmosDbException {
		this(cosmosConnection, null, beanClass);
	}

	/**
	 * The connection is a map key, so lookups depend on CosmosConnection's equals and hashCode.
	 * The first call for a connection registers an empty set, which documentHasBeenBuilt later
	 * relies on.
	 */
	private boolean hasDocumentBeenBuild() {
		Set<Class<? extends CosmosDb<?>>> have = documentsBuilt.get(cosmosConnection);
		if (have == null) {
			synchronized (documentsBuilt) {
				if (!documentsBuilt.containsKey(cosmosConnection)) {
					have = new HashSet<>();
					documentsBuilt.put(cosmosConnection, have);
				} else {
					have = documentsBuilt.get(cosmosConnection);
				}
			}
		}
		return have.contains(getClass());
	}

	private void documentHasBeenBuilt() {
		documentsBuilt.get(cosmosConnection).add((Class) getClass());
	}

	// declare what should be used as the table partition key
	protected void setPartitionKey(String keyName) {
		partitionKeyPaths.clear();
		partitionKeyPaths.add(keyName);
	}

	/**
	 * Requires initFields to have returned names. A single id becomes its string value, and an
	 * unset value gives "null". Compound ids are joined with "_", so orgId 7 and userId "ab" give
	 * "7_ab".
	 */
	private String getDocumentId(bean d) {
		if (beanIdFields.length == 1) {
			return "" + ObjectMapper.getFieldValue(beanIdFieldNames[0], d);
		} else {
			StringBuffer id = new StringBuffer();
			for (String fn : beanIdFieldNames) {
				if (id.length() > 0) {
					id.append("_");
				}
				id.append(ObjectMapper.getFieldValue(fn, d));
			}
			return id.toString();
		}
	}

	/**
	 * A null single id is replaced by a random UUID on the caller's bean before serializing, so
	 * the bean carries the new id afterwards. With a compound id every part must be set.
	 */
	public void insert(bean d) throws CosmosDbException {
		try {
			if (beanIdFields != null && beanIdFields.length == 1) {
				String fn = beanIdFieldNames[0];
				// key is not set
				if (ObjectMapper.getFieldValue(fn, d) == null) {
					ObjectMapper.setFieldValue(fn, d, UUID.randomUUID().toString());
				}
			} else if (beanIdFields != null && beanIdFields.length > 1) {
				for (String fn : beanIdFieldNames) {
					if (ObjectMapper.getFieldValue(fn, d) == null) {
						throw new CosmosDbException("Compond ID means you must set all the fields '" + fn + "' was not set.");
					}
				}
			}
			Document document = serializeDocument(d);

			// The final true disables the client's automatic id generation, so the document keeps
			// the id that serializeDocument set.
			cosmosConnection.getDocumentClient().createDocument(baseId, document, new RequestOptions(), true);
		} catch (DocumentClientException e) {
			throw new CosmosDbException(e);
		}

	}

	public void update(bean d) throws CosmosDbException {
		try {
			Document document = serializeDocument(d);
			// The target document is found by the id computed from the bean, so changing id fields
			// points the replace at a different document.
			cosmosConnection.getDocumentClient().replaceDocument(docsId + getDocumentId(d), document, null);
		} catch (DocumentClientException e) {
			throw new CosmosDbException(e);
		}
	}

	public void delete(bean d) throws CosmosDbException {
		delete(getDocumentId(d));
	}

	public void delete(String documentId) throws CosmosDbException {
		try {
			cosmosConnection.getDocumentClient().deleteDocument(docsId + documentId, null);
		} catch (DocumentClientException e) {
			throw new CosmosDbException(e);
		}

	}

	/**
	 * A missing document gives null rather than an exception; any other client error is wrapped in
	 * CosmosDbException.
	 */
	public bean select(String documentId) throws CosmosDbException {
		try {
			ResourceResponse<Document> documentResponse = cosmosConnection.getDocumentClient().readDocument(docsId + documentId, null);
			Document doc = documentResponse.getResource();
			return deserializeFromDocument(doc);
		} catch (DocumentClientException e) {
			if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				return null;
			}
			throw new CosmosDbException(e);
		}

	}

	/**
	 * Documents written before versioning have no _snapversion and count as version 1.
	 */
	private int getDocumentVersion(Document doc) {
		if (doc.has("_snapversion")) {
			return doc.getInt("_snapversion");
		} else {
			return 1;
		}
	}

	/**
	 * Transforms run only when forClass is the bean class. Transform i upgrades version i+1 to
	 * i+2: with 3 transforms the current version is 4, so a version 2 document runs transforms 1
	 * and 2, and a version 4 or later document runs none. The id is then copied back into the
	 * bean's id field, because serializeDocument removed it.
	 */
	public <type> type deserializeFromDocument(Document doc, Class<type> forClass) {
		type record = null;
		if (doc != null) {
			if (beanClass.equals(forClass) && documentsVersioningMap.containsKey(getClass()) && documentsVersioningMap.get(getClass()).size() > 0) {
				int version = getDocumentVersion(doc);
				List<DocumentVersionTransform> transforms = documentsVersioningMap.get(getClass());
				if (version < documentsVersioningMap.get(getClass()).size() + 1) {
					for (int i = version - 1; i < transforms.size(); i++) {
						transforms.get(i).modifyDocument(doc);
					}
				}
			}
			if (beanIdFields != null && beanIdFields.length == 1) {
				doc.set(beanIdFields[0], doc.getId());
			}
			record = gson.fromJson(doc.toJson(), forClass);
		}
		return record;
	}

	/**
	 * Same upgrade and id copy as the generic overload, using this instance's transform list and
	 * always deserializing to the bean class.
	 */
	public bean deserializeFromDocument(Document doc) {
		bean record = null;
		if (doc != null) {
			if (documentVersionTransforms.size() > 0) {
				int version = getDocumentVersion(doc);
				if (version < documentVersionTransforms.size() + 1) {
					for (int i = version - 1; i < documentVersionTransforms.size(); i++) {
						documentVersionTransforms.get(i).modifyDocument(doc);
					}
				}
			}
			if (beanIdFields != null && beanIdFields.length == 1) {
				doc.set(beanIdFields[0], doc.getId());
			}
			record = gson.fromJson(doc.toJson(), beanClass);
		}
		return record;
	}

	/**
	 * Stamps the current version as the transform count plus one. A compound id becomes the joined
	 * id. A single id moves from the bean's field to the document id, for example userId "u1"
	 * becomes id "u1" and the userId key is dropped unless the field is itself "id". This assumes
	 * Gson writes the field under the lowercased name held in beanIdFields.
	 */
	public Document serializeDocument(bean item) {
		Document doc = new Document(gson.toJson(item));

		doc.set("_snapversion", documentVersionTransforms.size() + 1);

		if (beanIdFields != null) {
			if (beanIdFields.length > 1) {
				doc.setId(getDocumentId(item));
			} else {
				doc.setId(doc.getString(beanIdFields[0]));
				if (!"id".equals(beanIdFields[0])) doc.remove(beanIdFields[0]);
			}
		}
		return doc;
	}

	protected void createQuery(String name, String query) throws CosmosDbException {
		createQuery(CacheStrategy.None, name, query);
	}

	/**
	 * Names must be unique per instance, and a duplicate throws. CacheStrategy.Simple needs a
	 * CacheManager, so it cannot be used with the constructor that passes null.
	 */
	protected void createQuery(CacheStrategy cacheStrategy, String name, String query) throws CosmosDbException {
		if (queries.containsKey(name)) {
			throw new CosmosDbException("Attempt to add a query with the same name. '" + name + "'");
		}
		queries.put(name, new CosmosQuery(cacheStrategy, query));
	}

	/**
	 * Returns a copy so that parameter bindings and text substitutions never alter the registered
	 * template; the copy shares the template's cache.
	 */
	protected CosmosQuery getQuery(String name) throws CosmosDbException {
		if (!queries.containsKey(name)) {
			throw new CosmosDbException("Attempt to use a query that was not added. '" + name + "'");
		}
		return queries.get(name).newCosmosQuery();
	}

	protected abstract String initFields() throws CosmosDbException;

	protected void loadInitialData() throws CosmosDbException {

	}

	protected List<DocumentVersionTransform> createDocumentVersionTransforms() throws CosmosDbException {
		return new ArrayList<DocumentVersionTransform>();
	}

	/**
	 * None leaves a query uncached; Simple caches readList results per text and parameter values.
	 */
	public enum CacheStrategy {
		None, Simple
	}

	/**
	 * Holds one query's text, its named SQL parameters and an optional result cache. Field params
	 * are substituted into the text, while addParam values travel as SqlParameters.
	 */
	public class CosmosQuery {
		private Cache<Serializable> queryCache;
		private Map<String, Object> params = new HashMap<>();
		private String queryText;

		private CosmosQuery(Cache<Serializable> queryCache, String queryText) {
			this.queryCache = queryCache;
			this.queryText = queryText;
		}

		/**
		 * Any strategy other than Simple leaves queryCache null, which the read methods treat as
		 * no caching.
		 */
		private CosmosQuery(CacheStrategy cacheStrategy, String queryText) {
			this.queryText = queryText;
			switch (cacheStrategy) {
				case Simple:
					this.queryCache = cacheManager.createInvalidationCache(queryText);
					break;
			}
		}

		private CosmosQuery newCosmosQuery() {
			return new CosmosQuery(queryCache, queryText);
		}

		/**
		 * Replaces every literal occurrence of name in the text. \Q\E makes the name literal, and
		 * quoteReplacement keeps $ and \ in the value literal. The value is inserted unquoted.
		 */
		public CosmosQuery addFieldParam(String name, String value) {
			queryText = queryText.replaceAll("\\Q" + name + "\\E", Matcher.quoteReplacement(value));
			return this;
		}

		/**
		 * Builds a comma-separated literal list where strings are quoted and escaped and other
		 * values use toString, so ["a", 3] becomes "a",3. An empty list substitutes an empty
		 * string.
		 */
		public CosmosQuery addFieldParam(String name, List<?> values) {
			StringBuilder value = new StringBuilder();
			for (Object o : values) {
				if (value.length() > 0) {
					value.append(",");
				}
				if (o instanceof String) {
					// escape backslashes and quotes inside the string literal
					value.append("\"");
					value.append(((String) o).replace("\\", "\\\\").replace("\"", "\\\""));
					value.append("\"");
				} else {
					value.append(o);
				}
			}
			queryText = queryText.replaceAll("\\Q" + name + "\\E", Matcher.quoteReplacement(value.toString()));
			return this;
		}

		/**
		 * Same as the List overload, but items appear in the set's iteration order.
		 */
		public CosmosQuery addFieldParam(String name, Set<?> values) {
			StringBuilder value = new StringBuilder();
			for (Object o : values) {
				if (value.length() > 0) {
					value.append(",");
				}
				if (o instanceof String) {
					// escape backslashes and quotes inside the string literal
					value.append("\"");
					value.append(((String) o).replace("\\", "\\\\").replace("\"", "\\\""));
					value.append("\"");
				} else {
					value.append(o);
				}
			}
			queryText = queryText.replaceAll("\\Q" + name + "\\E", Matcher.quoteReplacement(value.toString()));
			return this;
		}

		/**
		 * value must be non-null because getClass is called on it. Enums are bound by name(), and
		 * reusing a name replaces the earlier value.
		 */
		public CosmosQuery addParam(String name, Object value) {
			if (value.getClass().isEnum()) {
				params.put(name, ((Enum) value).name());
			} else {
				params.put(name, value);
			}
			return this;
		}

		/**
		 * With no params the collection stays null and the spec carries the text alone.
		 */
		private SqlQuerySpec getSqlQuerySpec() {
			SqlParameterCollection collection = null;
			if (params.size() > 0) {
				collection = new SqlParameterCollection();
				for (Entry<String, Object> e : params.entrySet()) {
					collection.add(new SqlParameter(e.getKey(), e.getValue()));
				}
			}
			return new SqlQuerySpec(queryText, collection);
		}

		/**
		 * Joins the text with each parameter value in map iteration order, for example "...@a"
		 * with a=5 gives "...@a/5". Parameter names are not part of the key.
		 */
		private String getCacheKey() {
			StringBuffer key = new StringBuffer();
			key.append(queryText);
			for (Entry<String, Object> e : params.entrySet()) {
				key.append("/");
				key.append("" + e.getValue());
			}
			return key.toString();
		}

		/**
		 * On a cache hit the cached list instance itself is returned. On a miss every result is
		 * deserialized, and the list is stored under the same key.
		 */
		public <type> List<type> readList(Class<type> forClass) throws CosmosDbException {
			// check cache for query
			String key = null;
			ArrayList<type> list = null;
			if (queryCache != null) {
				key = getCacheKey();
				list = (ArrayList<type>) queryCache.getItem(key);
			}
			if (list == null) {
				// if cache does not contain query value build
				SqlQuerySpec spec = getSqlQuerySpec();
				FeedResponse<Document> result = cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null);
				list = new ArrayList<>();
				for (Document doc : result.getQueryIterable()) {
					list.add(deserializeFromDocument(doc, forClass));
				}
				if (queryCache != null) {
					queryCache.placeItem(key, list);
				}
			}
			return list;
		}

		/**
		 * Same cache-then-query flow as the typed overload, but it deserializes with this
		 * instance's bean class and transforms.
		 */
		public List<bean> readList() throws CosmosDbException {
			// check cache for query
			String key = null;
			ArrayList<bean> list = null;
			if (queryCache != null) {
				key = getCacheKey();
				list = (ArrayList<bean>) queryCache.getItem(key);
			}
			if (list == null) {
				// if cache does not contain query value build
				SqlQuerySpec spec = getSqlQuerySpec();
				FeedResponse<Document> result = cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null);
				list = new ArrayList<>();
				for (Document doc : result.getQueryIterable()) {
					list.add(deserializeFromDocument(doc));
				}
				if (queryCache != null) {
					queryCache.placeItem(key, list);
				}
			}
			return list;
		}

		/**
		 * Skips both the cache and deserialization and returns the raw feed.
		 */
		public FeedResponse<Document> readDocuments() throws CosmosDbException {
			SqlQuerySpec spec = getSqlQuerySpec();
			return cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null);
		}

		/**
		 * Reads the whole list first; no rows give null and more than one throws.
		 */
		public <type> type readSingle(Class<type> forClass) throws CosmosDbException {
			List<type> records = readList(forClass);
			if (records.size() > 1) {
				throw new CosmosDbException("Query'" + queryText + "' was expected to have one results but more were found.");
			}
			return records.size() == 0 ? null : records.get(0);
		}

		public bean readSingle() throws CosmosDbException {
			List<bean> records = readList();
			if (records.size() > 1) {
				throw new CosmosDbException("Query'" + queryText + "' was expected to have one results but more were found.");
			}
			return records.size() == 0 ? null : records.get(0);
		}

		/**
		 * Meant for aggregate queries such as COUNT. Long and Double are narrowed by cast, so 2.9
		 * becomes 2 and large longs wrap. An empty result gives null, and more than one value
		 * throws.
		 */
		public Integer readInteger() throws CosmosDbException {
			SqlQuerySpec spec = getSqlQuerySpec();
			List<Object> result = cosmosConnection.getDocumentClient().queryAggregateValues(baseId, spec, null);
			if (result.size() == 1) {
				Object value = result.get(0);
				if (value instanceof Long) {
					return (int) ((Long) value).longValue();
				} else if (value instanceof Double) {
					return (int) ((Double) value).doubleValue();
				} else if (value instanceof Integer) {
					return (Integer) value;
				} else {
					throw new CosmosDbException("Expecting value that could be converted to int found '" + value.getClass() + "'");
				}

			} else if (result.size() > 1) {
				throw new CosmosDbException("Expecting <=1 result got " + result.size());
			}
			return null;
		}

		/**
		 * Reads fieldName from the only document, gives null when there are none, and throws as
		 * soon as a second document appears; readLong, readString and readDouble follow the same
		 * pattern.
		 */
		public Integer readInteger(String fieldName) throws CosmosDbException {
			SqlQuerySpec spec = getSqlQuerySpec();
			Integer result = null;
			boolean first = true;
			for (Document document : cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null).getQueryIterable()) {
				if (first) {
					result = document.getInt(fieldName);
					first = false;
				} else {
					throw new CosmosDbException("Query'" + queryText + "' was expected to have one results but more were found.");
				}
			}
			return result;
		}

		public Long readLong(String fieldName) throws CosmosDbException {
			SqlQuerySpec spec = getSqlQuerySpec();
			Long result = null;
			boolean first = true;
			for (Document document : cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null).getQueryIterable()) {
				if (first) {
					result = document.getLong(fieldName);
					first = false;
				} else {
					throw new CosmosDbException("Query'" + queryText + "' was expected to have one results but more were found.");
				}
			}
			return result;
		}

		public String readString(String fieldName) throws CosmosDbException {
			SqlQuerySpec spec = getSqlQuerySpec();
			String result = null;
			boolean first = true;
			for (Document document : cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null).getQueryIterable()) {
				if (first) {
					result = document.getString(fieldName);
					first = false;
				} else {
					throw new CosmosDbException("Query'" + queryText + "' was expected to have one results but more were found.");
				}
			}
			return result;
		}

		public Double readDouble(String fieldName) throws CosmosDbException {
			SqlQuerySpec spec = getSqlQuerySpec();
			Double result = null;
			boolean first = true;
			for (Document document : cosmosConnection.getDocumentClient().queryDocuments(baseId, spec, null).getQueryIterable()) {
				if (first) {
					result = document.getDouble(fieldName);
					first = false;
				} else {
					throw new CosmosDbException("Query'" + queryText + "' was expected to have one results but more were found.");
				}
			}
			return result;
		}

	}

}

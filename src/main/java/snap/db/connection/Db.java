package snap.db.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import snap.bean.ObjectMapper;

/**
 * A abstract class to wrap JDBC calls it provides some basic functions that are
 * common among all classes. In the constructor string is read and interpreted
 * that contains special symbols.<br>
 * To use subclass create a variable that will hold simple beans and extend Db
 *
 * @param <bean>
 *            The java Bean that mirror your table and
 *            <br>
 *            contains a getter and setter for each column
 */
public abstract class Db<bean extends Serializable> {

	static class ConnectionHolder {
		Connection c;
		int usecount = 0;
	}

	static public enum IdType {
		  AUTOINCREMENT {
			@Override
			protected boolean insertIndex() {
				return false;
			}

			@Override
			protected boolean usesIdManager() {
				return false;
			}
		},USER_MANAGED {
			@Override
			protected boolean insertIndex() {
				return true;
			}

			@Override
			protected boolean usesIdManager() {
				return false;
			}
		},ID_MANAGER_MANAGER {
			@Override
			protected boolean insertIndex() {
				return true;
			}

			@Override
			protected boolean usesIdManager() {
				return true;
			}
		};
		
		abstract protected boolean insertIndex();
		abstract protected boolean usesIdManager();
		
	}
	static public enum Naming {
		AllCaps {
			String format(String s) {
				return s.toUpperCase();
			}
		},
		CamelCase {
			String format(String s) {
				return s;
			}
		},
		AllLower {
			String format(String s) {
				return s.toLowerCase();
			}
		};

		abstract String format(String s);

	}

	// Statement list
	protected static final String DELETE = "deleteOne";
	protected static final String SELECT = "selectOne";
	protected static final String UPDATE = "updateOne";
	protected static final String INSERT = "insertOne";
	protected static final String STARTTRANSACTION = "startTransaction";
	protected static final String COMMIT = "commit";
	protected static final String ROLLBACK = "rollback";
	protected static final String SEARCH = "searchAll";
	protected static final String LOCK = "lockOne";

	private static final String PARAM_SET = "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ:";

	private static Logger log = LoggerFactory.getLogger( Db.class );

	private static long slowSqlMs = 100;

	private static Map<String,Map<String, Integer>> globalPosistionMap = Collections.synchronizedMap(new HashMap<String,Map<String, Integer>>());
	private static Map<String,Set<String>> globalBlobSet = Collections.synchronizedMap(new HashMap<String,Set<String>>());
	private static Map<String,String> globalSqlMap = Collections.synchronizedMap(new HashMap<String,String>());
	private static Map<String,String[]> globalBasicMap = Collections.synchronizedMap(new HashMap<String,String[]>());
	private static Map<String,Object> globalDetailsMap = Collections.synchronizedMap(new HashMap<String,Object>());
	private static Map<String,Map<Long,ConnectionHolder>> globalConnectionMap = new HashMap<String,Map<Long,ConnectionHolder>>();
	private static Map<String,List<ConnectionHolder>> globalUnusedConnectionMap = new HashMap<String,List<ConnectionHolder>>();
	private static Properties config = null;
	

	/**
	 * Sets the global connection properties for when the default connection
	 * mechanism of referring to a dataSourceBoundName as a JNDI source,
	 * get overridden by POJO style JDBC declared in a properties file. Read
	 * the coders manual for more details to see the format of the properties
	 * file
	 * 
	 * @param config The Properties object
	 */
	public static void setConfig(Properties config) {
		Db.config = config;
	}
	
	/**
	 * Returns the properties that would be set if the config was specified for
	 * POJO behavior.
	 * 
	 * @return The properties
	 */
	public static Properties getConfig() {
		return config;
	}

	// Info to build database
	private DbType dbType = null;
	private IdType idType = null;
	private Naming naming = null;

	/**
	 * Tests if this class is connecting using JNDI or POJO
	 * 
	 * @param db
	 * @return <code>true</code> if using JNDI <code>false</code> if POJO
	 */
	public static boolean isUsingJNDI(Db db) {
		if(config == null || !config.containsKey(db.dataSourceBoundName+".url"))
			return true;
		else
			return false;
	}
	
	// Data source properties
	private Connection connection = null;
	// The thread whose pooled connection this object uses
	private Long connectionThread = null;

	// lookup table for Db functions
	private Map<String, SnapStatement> statements = new HashMap<String, SnapStatement>();
	private Class<?> beanClass;

	private Object beanObject;
	private Set<String> blobFields = new HashSet<String>();
	private String idFieldName = null;
	private int searchFieldsCount = 0;

	private IdManager idManager = null;

	private TransactionHandler transactionHandler = null;

	
	private String dataSourceBoundName;	

	/**
	 * Protected constructor, subclasses set up the fields in initFields()
	 * 
	 * @param beanClass
	 *            The class of your pojo that this object is supporting than
	 *            could be looked up by primary key, or search, but more likly
	 *            you create subclasses with special implementations for joins
	 *            and other classes
	 * @throws SQLException
	 */
	protected Db(String dataSourceBoundName, Naming naming, Class<bean> beanClass) throws SQLException {

		this.beanClass = beanClass;
		try {
			beanObject = beanClass.newInstance();
		} catch (InstantiationException e) {
			throw new SQLException(e);
		} catch (IllegalAccessException e) {
			throw new SQLException(e);
		}

		this.dataSourceBoundName = dataSourceBoundName;
		this.naming = naming;
		
		idFieldName = initFields();

		log.trace("Still working . . . " + idFieldName);

		buildBasic((bean) beanObject);
		
		if (dbType == null) 
			throw new SQLException("DbType was not  set by "+this.getClass().getName()+" when calling initFields(). Must call setDbType during initFields.");
		
		if (idType == null)  
			throw new SQLException("IdType was not  set by "+this.getClass().getName()+" when calling initFields(). Must call setIdType during initFields.");
		
	}

	public void setTransactionHandler(TransactionHandler transactionHandler) throws SQLException {
		if (this.transactionHandler != null)
			throw new SQLException("You can not add a TransactionHandler, when a transactionHandler has allready been added to this db class");
		if (connection != null)
			throw new SQLException("You can not add a TransactionHandler, when a connection has allready been added to this db class");

		this.transactionHandler = transactionHandler;
	}

	/**
	 * Protected constructor using CamelCase naming
	 * 
	 * @param beanClass
	 *            The class of your pojo that this object is supporting than
	 *            could be looked up by primary key, or search, but more likly
	 *            you create subclasses with special implementations for joins
	 *            and other classes
	 * @throws SQLException
	 */
	protected Db(String dataSourceBoundName, Class<bean> beanClass) throws SQLException {
		this(dataSourceBoundName, Naming.CamelCase, beanClass);
	}


	protected void addBlob(String field) {
		blobFields.add(field);
	}

	protected abstract String initFields() throws SQLException;

	protected void setIdType(IdType idType) {
		this.idType = idType;

	}

	protected void setIdManager(IdManager idManager) {
		this.idManager  = idManager;
	}
	
	protected void setDbType(DbType dbType) {
		this.dbType = dbType;
	}
	
	/**
	 * Builds the basic statements for the bean, or reuses the cached ones
	 * 
	 * @param bean
	 * @throws SQLException
	 */
	private void buildBasic(bean bean) throws SQLException {
		// Build Basic Statements
		String key = dataSourceBoundName+"/"+bean.getClass().getCanonicalName();
		
		log.trace("globalBasicMap "+globalBasicMap);
		
		String sql[] = null;
		if (globalBasicMap.containsKey(key)) {
			sql = globalBasicMap.get(key);
			searchFieldsCount = (Integer)globalDetailsMap.get(key+".searchFieldsCount");
		} else {
			log.trace("Creating Mappings...for bean "+bean);
			
			sql = new String[] { buildDelete(bean), buildSelect(bean), buildUpdate(bean), buildInsert(bean), buildLock(bean), "START TRANSACTION;", "COMMIT;", "ROLLBACK;", buildSearch(bean) };
			
			globalDetailsMap.put(key+".searchFieldsCount", searchFieldsCount);
			globalBasicMap.put(key, sql);
		}
		addSnapStatement(DELETE, sql[0]);
		addSnapStatement(SELECT, sql[1]);
		addSnapStatement(UPDATE, sql[2]);
		addSnapStatement(INSERT, sql[3]);
		addSnapStatement(LOCK, sql[4]);
		addSnapStatement(STARTTRANSACTION, sql[5]);
		addSnapStatement(COMMIT, sql[6]);
		addSnapStatement(ROLLBACK, sql[7]);
		addSnapStatement(SEARCH, sql[8]);

	}

	private String buildDelete(bean bean) {
		StringBuffer bufd = new StringBuffer();
		bufd.append("delete from " + dbType.sqlNameBracket());
		bufd.append(naming.format(bean.getClass().getSimpleName()));
		bufd.append(dbType.sqlNameBracket() + " where ");
		bufd.append(naming.format(idFieldName));
		bufd.append(" = :");
		bufd.append(idFieldName);
		log.debug("Delete statement " + bufd.toString());
		return bufd.toString();
	}

	private String buildSelect(bean bean) {
		StringBuffer bufs = new StringBuffer();
		bufs.append("select * from " + dbType.sqlNameBracket());
		bufs.append(naming.format(bean.getClass().getSimpleName()));
		bufs.append(dbType.sqlNameBracket() + " where ");
		bufs.append(naming.format(idFieldName));
		bufs.append(" = :");
		bufs.append(idFieldName);
		log.debug("Select statement " + bufs.toString());
		return bufs.toString();
	}
	/**
	 * Build the search string for search to match strings against enums and varchar fields
	 * 
	 * @param bean
	 * @return
	 */
	private String buildSearch(bean bean) {
		ObjectMapper objInfo = ObjectMapper.getObjectMapper(bean);
		
		StringBuffer bufs = new StringBuffer();
		bufs.append("select * from " + dbType.sqlNameBracket());
		bufs.append(naming.format(bean.getClass().getSimpleName()));
		bufs.append(dbType.sqlNameBracket() + " where ");
		boolean ffield = true;
		for (String field : objInfo.getFields()) {
			Class type = ObjectMapper.getFieldType(field,bean);
			if (type.isEnum() || type.isAssignableFrom(String.class) ) {
				if (ffield)
					ffield = false;
				else 
					bufs.append(" or ");
				bufs.append(dbType.sqlNameBracket());
				bufs.append(naming.format(field));
				bufs.append(dbType.sqlNameBracket());
				bufs.append(" like :search"+(searchFieldsCount++));
			} 
		}
		bufs.append(";");
		
		log.debug("Create Search " + bufs.toString());

		return bufs.toString();
	}
	
	private String buildInsert(bean bean) {
		ObjectMapper objInfoInsert = ObjectMapper.getObjectMapper(bean);
		StringBuffer bufi = new StringBuffer();
		bufi.append("insert into " + dbType.sqlNameBracket());

		bufi.append(naming.format(bean.getClass().getSimpleName()));
		bufi.append(dbType.sqlNameBracket() + "(");

		boolean ffield = true;
		boolean ffield2 = true;
		for (String field : objInfoInsert.getFields()) {
			
			if (!idType.insertIndex() && idFieldName.equals(field))
				continue;
			if (ffield2) {
				ffield2 = false;
			} else 
				bufi.append(",");
			bufi.append(dbType.sqlNameBracket());
			bufi.append(naming.format(field) );
			bufi.append(dbType.sqlNameBracket());
		}
		bufi.append(") values (");
		for (String field : objInfoInsert.getFields()) {
			
			if (!idType.insertIndex() && idFieldName.equals(field))
				continue;
			if (ffield) {
				ffield = false;
			} else 
				bufi.append(",");
			bufi.append(":");
			if (blobFields.contains(field)) {
				bufi.append(":");
			}
			bufi.append(field);
		}
		bufi.append(")");
		log.debug("Create Insert " + bufi.toString());

		return bufi.toString();
	}

	private String buildUpdate(bean bean) {
		ObjectMapper objInfo = ObjectMapper.getObjectMapper(bean);

		StringBuffer bufu = new StringBuffer();
		bufu.append("update " + dbType.sqlNameBracket());
		bufu.append(naming.format(bean.getClass().getSimpleName()));
		bufu.append(dbType.sqlNameBracket() );
		boolean ffield = true;
		for (String field : objInfo.getFields()) {
			if (!idFieldName.equals(field)) {
				if (ffield) {
					ffield = false;
					bufu.append(" set ");
				} else 
					bufu.append(" ,");
				bufu.append(dbType.sqlNameBracket());
				bufu.append(naming.format(field));
				bufu.append(dbType.sqlNameBracket());
				bufu.append(" = :");
				if (blobFields.contains(field)) {
					bufu.append(":");
				}
				bufu.append(field);
			}
		}

		bufu.append(" where ");
		bufu.append(dbType.sqlNameBracket());
		bufu.append(naming.format(idFieldName));
		bufu.append(dbType.sqlNameBracket());
		bufu.append(" = :");
		bufu.append(idFieldName);

		log.debug("Update statement " + bufu.toString());

		return bufu.toString();
	}

	private String buildLock(bean bean) throws SQLException {
		String buflock = dbType.sqlLockRecord().replaceAll("TABLE", naming.format(bean.getClass().getSimpleName())).replaceAll("IDFIELD", naming.format(idFieldName));
 

		log.debug("Lock statement " + buflock);

		return buflock;
	}

	/**
	 * Inserts the object o into the database. If the auto
	 * managed index (as configured) on insert the index of o is
	 * automatically set for subsequent calls to update.
	 * 
	 * @param o
	 *            The object to insert.
	 * @throws SQLException
	 */
	public Long insert(bean o) throws SQLException {
		Long id = 0L;
		ObjectMapper objInfo = ObjectMapper.getObjectMapper(o);
		
		log.trace("IdType "+idType.name());
		log.trace("IdType UIDM "+idType.usesIdManager());

		if (idType.usesIdManager()) {
			log.trace("Id Manager used");
			if (idManager == null)
				throw new SQLException("SNAPDB requires IdManager can not insert.");
			try {
				id = idManager.getNextId();
				objInfo.getSetmap().get(idFieldName).invoke(o, id);

				log.trace("Id selected for insert was " + id);
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			}
		}

		if (idType.insertIndex()) {
			
			try {
				Object idv = objInfo.getGetmap().get(idFieldName).invoke(o);
					if (idv == null)
					throw new SQLException("ID field " + idFieldName + " not set can not call insert.");
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			}
		}

		SnapStatement snapStatement = getSnapStatement(INSERT);

		PreparedStatement ps = snapStatement.prepare(o);
		log.trace("Prepared Statement = "+snapStatement.snapSql);
		log.trace("Prepared Statement = "+snapStatement.snapSql);
		ps.executeUpdate();
		ps.close();

		if (!idType.insertIndex()) {
			ps = getConnection().prepareStatement(dbType.sqlReturnLastAutoincrementId());
			ResultSet rs = ps.executeQuery();
			rs.next();
			id = rs.getLong(1);
			rs.close();
			ps.close();
			try {
				objInfo.getSetmap().get(idFieldName).invoke(o, id);
			} catch (IllegalArgumentException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			}

		}
		return id;

	}

	/**
	 * Updates the object o in the database.
	 * 
	 * @param o
	 *            The object to update.
	 * @throws SQLException
	 */
	public void update(bean o) throws SQLException {
		SnapStatement s = getSnapStatement(UPDATE);

		PreparedStatement prep = s.prepare(o);
		log.trace(prep.toString());
		prep.executeUpdate();
		prep.close();
	}

	/**
	 * Delete the object with the id specified
	 * 
	 * @param id
	 *            The index of the object to delete.
	 * 
	 * @throws SQLException
	 */
	public void delete(Object id) throws SQLException {
		SnapStatement s = getSnapStatement(DELETE);

		PreparedStatement ps1 = s.prepare();
		s.setParam(ps1, idFieldName, id);
		ps1.executeUpdate();
		ps1.close();
	}

	/**
	 * Select the object with the id specified
	 * 
	 * @param id
	 *            The index of the object to select.
	 * 
	 * @throws SQLException
	 */
	public bean select(Object id) throws SQLException {
		SnapStatement s = getSnapStatement(SELECT);

		PreparedStatement ps1 = s.prepare();
		s.setParam(ps1, idFieldName, id);
		ResultSet rs1 = ps1.executeQuery();
		if (rs1.next()) {
			try {
				bean newBean = (bean)beanClass.newInstance();
				newBean = mapIntoObject(rs1, newBean);

				return newBean;
			} catch (InstantiationException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} finally {
				rs1.close();
				ps1.close();
			}
		} else {
			rs1.close();
			ps1.close();
			return null;
		}
	}

	/**
	 * Search the database based upon a varachar containing or like query,
	 * the search text is wrapped in %s.
	 * 
	 * @param search
	 * 
	 * @throws SQLException
	 */
	public List<bean> search(String search) throws SQLException {
		SnapStatement s = getSnapStatement(SEARCH);

		PreparedStatement ps1 = s.prepare();
		
		search = "%"+search+"%";
		
		for(int i = 0; i < searchFieldsCount;i++)
			s.setParam(ps1, "search"+i, search);
		
		return s.listResult(ps1);

	}
	

	/**
	 * Delete the row with the id of the object o
	 * 
	 * @param o
	 *            The object to delete.
	 * 
	 * @throws SQLException
	 */
	public int delete(bean o) throws SQLException {
		SnapStatement s = getSnapStatement(DELETE);

		PreparedStatement ps1 = s.prepare(o);
		int result = ps1.executeUpdate();
		ps1.close();
		return result;
	}

	/**
	 * Lock the row of the object
	 * 
	 * @param o
	 *            The object to lock.
	 * 
	 * @throws SQLException
	 */
	public void lock(bean o) throws SQLException {

		SnapStatement s = getSnapStatement(LOCK);
		PreparedStatement ps1 = s.prepare();
		s.setParam(ps1, "id", ObjectMapper.getFieldValue(idFieldName, o));
		ps1.execute();
		ps1.close();
	}
	
	/**
	 * This is often only available during transactions
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public void lock(Object id,long msec) throws SQLException {

		SnapStatement s = getSnapStatement(LOCK);
		log.debug(s.sql);		
		try {
			PreparedStatement ps1 = getConnection().prepareStatement(dbType.sqlSetLockTimout());

			ps1.setLong(1, (msec + 999) / 1000);
			
			ps1.execute();
			ps1.close();
		} catch (SQLException e) {
		}
		
		PreparedStatement ps1 = s.prepare();
		s.setParam(ps1,"id", id);
		ps1.execute();
		ps1.close();
	}
	/**
	 * This is often only available during transactions
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public void lock(Object id) throws SQLException {
		if (transactionHandler == null) {
			throw new SQLException("You can only lock rows if you are using a transaction handler");
		}

		SnapStatement s = getSnapStatement(LOCK);
		log.warn(s.sql);		
		PreparedStatement ps1 = s.prepare();
		s.setParam(ps1,"id", id);
		ps1.execute();
		ps1.close();
	}

	/**
	 * Select the object with bean
	 * 
	 * @param o
	 *            The snapshot of the object to select.
	 * 
	 * @throws SQLException
	 */
	public bean select(bean o) throws SQLException {
		SnapStatement s = getSnapStatement(SELECT);

		PreparedStatement ps1 = s.prepare(o);
		ResultSet rs1 = ps1.executeQuery();
		if (rs1.next()) {
			try {
				bean newBean = (bean)beanClass.newInstance();
				newBean = mapIntoObject(rs1, newBean);

				return newBean;
			} catch (InstantiationException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} finally {
				rs1.close();
				ps1.close();
			}
		} else {
			rs1.close();
			ps1.close();
			return null;
		}
	}

	/**
	 * Returns the connection of this object. With a transaction handler the
	 * connection comes from the handler, without a configured url it is looked
	 * up through JNDI, otherwise the current thread's connection for this data
	 * source is reused from the pool or a new one is created and placed in it.
	 * 
	 * @return the sql Connection of the database
	 */
	protected Connection getConnection() throws SQLException {

		if (connection != null) {
			if (connection.isClosed())
				connection = null;
		}
		
		
		if (connection == null) {
			synchronized (this) {
				
				if (connection == null) {
					log.trace("Connectioning . . . "+this.dataSourceBoundName+".url");

					if (this.transactionHandler != null) {
						connection = this.transactionHandler.getConnection(this.dataSourceBoundName);
					} else {
						if (config==null || !config.containsKey(dataSourceBoundName+".url")) {
							/*
							 * JNDI Stuff
							 */
							Context initialContext = null;
							try {
								initialContext = new InitialContext();
								DataSource dataSource = (DataSource) initialContext.lookup(dataSourceBoundName);
								connection = dataSource.getConnection();
							} catch (NamingException e) {
								log.error(e.getMessage(), e);
								throw new SQLException(e);
							} finally {
								try {
									if (initialContext != null) {
										initialContext.close();
									}
								} catch (NamingException e) {
									log.warn("Error closing context in finally block " + e, e);
								}
							}
						} else {
							/*
							 * POJO Stuff
							 */
							log.trace("POJO Land");
							Map<Long, ConnectionHolder> threadMap;
							Long threadIdentiy = Thread.currentThread().getId();
							connectionThread = threadIdentiy;
							synchronized (globalConnectionMap) {

								if (globalConnectionMap.containsKey(dataSourceBoundName)) {
									threadMap = globalConnectionMap.get(dataSourceBoundName);
									if (threadMap.containsKey(threadIdentiy)) {
										ConnectionHolder ch = threadMap.get(threadIdentiy);
										connection = ch.c;
										// Sombody closed it
										if (connection.isClosed()) {
											threadMap.remove(threadIdentiy);
											connection = null;
										} else {
											ch.usecount++;
											System.out.println("DB:"+Thread.currentThread().getId() + ":" + ch.usecount);
											return connection;
										}
									}
								} else {
									threadMap = Collections.synchronizedMap(new HashMap<Long, ConnectionHolder>());
									globalConnectionMap.put(dataSourceBoundName, threadMap);
								}

								List<ConnectionHolder> unusedConnections;
								if (globalUnusedConnectionMap.containsKey(dataSourceBoundName)) {
									unusedConnections = globalUnusedConnectionMap.get(dataSourceBoundName);

									List<ConnectionHolder> closedConnections = new ArrayList<ConnectionHolder>();

									for (ConnectionHolder holder : unusedConnections) {
										if (holder.c.isClosed()) {
											closedConnections.add(holder);
										} else {
											if (connection==null) {
												connection = holder.c;
												holder.usecount++;
												System.out.println("DB:"+Thread.currentThread().getId() + ":" + holder.usecount);

												threadMap.put(threadIdentiy, holder);
											}
										}
									}
									globalUnusedConnectionMap.get(dataSourceBoundName).removeAll(closedConnections);
									unusedConnections.remove(threadMap.get(threadIdentiy));

								}
							}

							if (connection == null) {
								String host = config.getProperty(dataSourceBoundName+".url");
								String user = config.getProperty(dataSourceBoundName+".user");
								String pass = config.getProperty(dataSourceBoundName+".password");
								String dbclass = config.getProperty(dataSourceBoundName+".class");
								
								log.trace(dataSourceBoundName+".url"+"="+host);
								log.trace(dataSourceBoundName+".user="+user);
								log.trace(dataSourceBoundName+".password=****");
								log.trace(dataSourceBoundName+".class="+dbclass);

								
								
								try {
									Class.forName(dbclass);
								} catch (ClassNotFoundException e) {
									throw new SQLException(e);
								}
								connection = DriverManager.getConnection(host, user, pass);

								connection.setAutoCommit(true);
								ConnectionHolder ch = new ConnectionHolder();
								ch.c = connection;
								ch.usecount++;
								log.debug("DB:"+Thread.currentThread().getId() + ":" +  ch.usecount);
								threadMap.put(threadIdentiy, ch);
							}
							log.trace("Connection " + connection);
						}
					}
				}
			}
		}

		return connection;
	}

	protected void addSnapStatement(String key, String sql) throws SQLException {
		if (statements.containsKey(key))
			throw new SQLException("The SnapStatement named '" + key + "' has allready been added.");
		statements.put(key, new SnapStatement(sql, beanObject));
	}

	protected SnapStatement getSnapStatement(String key) {
		return statements.get(key);
	}

	/**
	 * If you have any java object that you need to store that is not supported
	 * in the JDBC standard you can store it is a blob if you <code>encode</code>
	 * 
	 * @param o
	 *            an object that should be Serializable
	 * @return The java.io.Serializable object encoded in a Blob
	 * @throws IOException
	 */
	protected InputStream encodeObject(Serializable o) throws IOException {
		if (o == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ObjectOutputStream oos;

		oos = new ObjectOutputStream(baos);
		oos.writeObject(o);
		oos.flush();
		baos.flush();
		baos.close();
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * If you have any java object that you need to load that is not supported
	 * in the JDBC standard you can load it is a blob.
	 * 
	 * @param is
	 *            The inputstream of the blob
	 * @return the java object that is encoded in the stream
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	protected <x extends Serializable> x  decodeObject(InputStream is) throws IOException, ClassNotFoundException {
		if (is == null)
			return null;

		ObjectInputStream ois;

		ois = new ObjectInputStream(is);

		return (x)ois.readObject();

	}

	/**
	 * After using this connection you must close it. In most cases it is best
	 * to free the connection at the earlies possible time.
	 */
	@SuppressWarnings("static-access")
	public void close() {
		
		if (transactionHandler == null && connection != null) {
			synchronized (this) {
				if (connection != null) {
					if (config==null || !config.containsKey(dataSourceBoundName+".url")) {
						try {
							if (!connection.isClosed())
								connection.close();
							connection = null;
						} catch (SQLException e) {
							log.warn("Error in finally " + e, e);
						}
					} else {
						log.debug("POJO Land");
						
						synchronized (globalConnectionMap) {
							Map<Long, ConnectionHolder> threadMap = globalConnectionMap.get(dataSourceBoundName);
							ConnectionHolder ch = threadMap.get(connectionThread);

							if (ch != null) {
								ch.usecount--;
								log.debug("DB:"+Thread.currentThread().getId() + ":" + ch.usecount);

								if (ch.usecount <= 0) {
									threadMap.remove(connectionThread);
									if (!globalUnusedConnectionMap.containsKey(dataSourceBoundName)) {
										globalUnusedConnectionMap.put(dataSourceBoundName, new ArrayList<ConnectionHolder>());
									}
									globalUnusedConnectionMap.get(dataSourceBoundName).add(ch);
								}
								connection = null;
							} else {
								try {
									if (!connection.isClosed())
										connection.close();
									connection = null;
								} catch (SQLException e) {
									log.warn("Error in finally " + e, e);
								}
							}
						}

					}
				}

			}
		} else {
			connection = null;
		}
	}

	/**
	 * After using a result set you must close it. In most cases it is best
	 * to free resources at the earliest possible time.
	 * 
	 * @param rs
	 *            Result set to be closed
	 */
	public void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				log.warn("Error in finally " + e, e);
			}
		}
	}

	/**
	 * After using this prepared statement you must close it. In most cases it
	 * is best to free resources at the earliest possible time.
	 * 
	 * @param statement
	 *            prepared statement to be closed
	 */
	public void close(PreparedStatement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				log.warn("Error in finally " + e, e);
			}
		}
	}

	/**
	 * This function is what lets you have all your mappings and discover them
	 * at runtime using the java introspection API.
	 * 
	 * @param rs
	 *            The result set that is open.
	 * 
	 * @param obj
	 *            The Object that it will change to map.
	 * 
	 * @return An object bound to the current row of the result set rs, where
	 *         all matched fields from the result set are transcribed to the
	 *         java object passed in obj.
	 * @throws SQLException
	 */
	protected bean mapIntoObject(ResultSet rs, bean obj) throws SQLException {
		ObjectMapper objInfo = ObjectMapper.getObjectMapper(obj);

		// Map the columns of the result set into the bean's fields
		for (String field : objInfo.getFields()) {
			log.trace("Field " + field);

			Method m = objInfo.getSetmap().get(field);
			boolean enumClassSet = m.getParameterTypes()[0].isEnum();
			Object o = null;

			if (enumClassSet) {
				// The enums are stored as their names, so lets look for matches

				Object enumName = rs.getObject(naming.format(field));
				Class enumClass = m.getParameterTypes()[0];
				for (Object e : enumClass.getEnumConstants()) {
					if (((Enum) e).name().equals(enumName)) {
						o = e;
						break;
					}
				}
			} else if (blobFields.contains(field)) {
				try {
					o = decodeObject(rs.getBinaryStream(naming.format(field)));
				} catch (IOException e) {
					log.error(e.getMessage(), e);
					throw new SQLException(e);
				} catch (ClassNotFoundException e) {
					log.error(e.getMessage(), e);
					throw new SQLException(e);
				}
			} else
				o = rs.getObject(naming.format(field));

			Object[] pobj = new Object[1];
			Class paramType  = m.getParameterTypes()[0];
			if (o!=null)  {
				if (paramType!=o.getClass()) {
					if (o instanceof Long || o instanceof Short || o instanceof Integer) {
						 o = new BigInteger(""+o);
					} else if (o instanceof Float || o instanceof Double) {
						o = new BigDecimal(""+o);
					} 
				}
			}
				
				
			if (o instanceof BigDecimal) {
				BigDecimal bd = (BigDecimal) o;
					if (paramType==Long.class || paramType == long.class) {
						o = bd.longValue();
					} else if (paramType==Double.class || paramType == double.class) {
						o = new Double(bd.doubleValue());
					} else if (paramType==Integer.class || paramType == int.class) {
						o = new Integer(bd.intValue());
					} else if (paramType==Float.class || paramType == float.class) {
						o = new Float(bd.floatValue());
					} else if (paramType==Boolean.class || paramType == boolean.class) {
						o = new Boolean(bd.intValue()==1);
					}
			} else if (o instanceof BigInteger) {
				BigInteger bd = (BigInteger) o;
				if (paramType==Long.class || paramType == long.class) {
					o = bd.longValue();
				} else if (paramType==Double.class || paramType == double.class) {
					o = new Double(bd.doubleValue());
				} else if (paramType==Integer.class || paramType == int.class) {
					o = new Integer(bd.intValue());
				} else if (paramType==Float.class || paramType == float.class) {
					o = new Float(bd.floatValue());
				} else if (paramType==Boolean.class || paramType == boolean.class) {
					o = new Boolean(bd.intValue()==1);
				}
			} 
			

			pobj[0] = o;

			try {
				m.invoke(obj, pobj);
			} catch (IllegalArgumentException e) {
				log.error("field = " + field + " dbType = " + ((o != null) ? o.getClass().getName() : null)+"\n"+e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			}

		}

		return obj;
	}

	public class SnapStatement {
		private Map<String, Integer> positionMap = null;
		private Set<String> blobSet = null;

		private String snapSql;
		private String sql;

		protected SnapStatement(String sql, Object bean) throws SQLException {
			// This is the sql field passed to prepare it contains parameters
			// in the form :fieldName (::fieldName for blobs), text between
			// quotes is copied without being parsed.
			this.snapSql = sql;

			String key = dataSourceBoundName+"/"+bean.getClass().getCanonicalName()+"/"+sql;
			
			positionMap = globalPosistionMap.get(key);

			this.sql = globalSqlMap.get(key);
			this.blobSet = globalBlobSet.get(key);

			/*
			 * Build up SQL and position maps
			 */
			if (positionMap == null) {
				positionMap = new HashMap<String, Integer>();
				blobSet = new HashSet<String>();

				StringBuffer sqlbuff = new StringBuffer();
				int pos = 0;
				int position = 1;
				while (pos < sql.length()) {
					int doubleQuote = sql.indexOf("\"", pos);
					int singleQuote = sql.indexOf("'", pos);
					int colon = sql.indexOf(":", pos);

					if (colon != -1) {
						String before = " ";
						String after = " ";
						if (colon != 0) {
							before = sql.substring(colon - 1, colon);
						}
						if (colon < sql.length() - 1) {
							after = sql.substring(colon + 1, colon + 2);
						}

						if (doubleQuote < colon && doubleQuote != -1) {
							int closingQuote = sql.indexOf("\"", doubleQuote + 1);
							if (closingQuote == -1)
								throw new SQLException("Can not parse SnapSQL quote starting at " + doubleQuote + " does not have matching close.");
							colon = closingQuote + 1;

						} else if (singleQuote < colon && singleQuote != -1) {
							int closingQuote = sql.indexOf("'", singleQuote + 1);
							if (closingQuote == -1)
								throw new SQLException("Can not parse SnapSQL quote starting at " + singleQuote + " does not have matching close.");
							colon = closingQuote + 1;

						} else if (" =()<>,".indexOf(before) != -1 && "_abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ:".indexOf(after) != -1) {
							int readerpos = colon + 1;
							while (readerpos < sql.length()) {
								String nextChar = sql.substring(readerpos, readerpos + 1);
								if (PARAM_SET.indexOf(nextChar) != -1) {
									readerpos++;
								} else {
									break;
								}
							}
							sqlbuff.append(sql.substring(pos, colon));
							sqlbuff.append("?");

							String pname = sql.substring(colon + 1, readerpos);
							if (pname.startsWith(":")) {
								pname = pname.substring(1, pname.length());
								blobSet.add(pname);
							}
							positionMap.put(pname, position++);
							pos = readerpos;
							colon = pos;

						} else {
							// Just a normal sql character, it is kept
							colon = colon + 1;
						}
					} else {
						// What is left of sql after last param
						colon = sql.length();
					}
					sqlbuff.append(sql.substring(pos, colon));
					pos = colon;

				}
				this.sql = sqlbuff.toString();
				log.debug("sql = '" + this.sql + "'");
				globalSqlMap.put(key,this.sql);
				globalBlobSet.put(key,blobSet);
				globalPosistionMap.put(key,positionMap);

			}
		}

		public PreparedStatement prepare() throws SQLException {
			return Db.this.getConnection().prepareStatement(sql);
		}

		public void setParam(PreparedStatement ps, String name, Object o) throws SQLException {
			Integer position = positionMap.get(name);
			if (position == null)
				throw new SQLException("Field '" + name + "' is not defined in the SnapStatement '" + snapSql + "'");

			log.trace("Start Setting param " + name + " = " + o);

			if (o instanceof Enum) {
				o = ((Enum) o).name();
			} else if (o instanceof Date) {
				o = new Timestamp(((Date) o).getTime());
			} else if (!dbType.supportsPrimitiveTypes()) {
				if (o instanceof Long || o instanceof Integer || o instanceof Float || o instanceof Double || o instanceof Short) {
					o = new BigDecimal(o.toString());
				} 
			} 

				if (blobSet.contains(name)) {
					log.trace("Setting blob pos(" + position + ") " + name + " = " + o);
					try {
					if (o!=null)
						ps.setBlob(position, encodeObject((Serializable) o));
					else
						ps.setNull(position,Types.BLOB);
					} catch (IOException e) {
						throw new SQLException(e);
					}
				} else {
					log.trace("Setting param " + name + " = " + o + " type " + ((o==null)?"null":o.getClass().getName()) );
					ps.setObject(position, o);
				}

		}

		public bean singleResult(PreparedStatement ps) throws SQLException {
			long startTime = System.currentTimeMillis();

			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				bean bean;
				try {
					bean = (bean)beanClass.newInstance();
					return mapIntoObject(rs, bean);
				} catch (InstantiationException e) {
					log.error(e.getMessage(), e);
					throw new SQLException(e);
				} catch (IllegalAccessException e) {
					log.error(e.getMessage(), e);
					throw new SQLException(e);
				} finally {
					rs.close();
					ps.close();

					if ((System.currentTimeMillis() - startTime) > slowSqlMs) {
						log.warn("Slow SQL (" + (System.currentTimeMillis() - startTime) + "ms) " + sql);
					}

				}
			}

			rs.close();
			ps.close();

			if ((System.currentTimeMillis() - startTime) > slowSqlMs) {
				log.warn("Slow SQL (" + (System.currentTimeMillis() - startTime) + "ms) " + sql);
			}
			return null;

		}

		public List<bean> listResult(PreparedStatement ps) throws SQLException {
			long startTime = System.currentTimeMillis();
			ResultSet rs = ps.executeQuery();

			List<bean> results = new ArrayList<bean>();

			try {
				while (rs.next()) {
					bean bean;
					bean = (bean)beanClass.newInstance();
					bean = mapIntoObject(rs, bean);
					results.add(bean);
				}
			} catch (InstantiationException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} catch (IllegalAccessException e) {
				log.error(e.getMessage(), e);
				throw new SQLException(e);
			} finally {
				rs.close();
				ps.close();

				if ((System.currentTimeMillis() - startTime) > slowSqlMs) {
					log.warn("Slow SQL (" + (System.currentTimeMillis() - startTime) + "ms) " + sql);
				}
			}

			return results;
		}

		public int execute(PreparedStatement ps) throws SQLException {
			long startTime = System.currentTimeMillis();
			int result = ps.executeUpdate();
			ps.close();

			if ((System.currentTimeMillis() - startTime) > slowSqlMs) {
				log.warn("Slow SQL (" + (System.currentTimeMillis() - startTime) + "ms) " + sql);
			}

			return result;
		}

		/**
		 * In cases that you would like to see the return value of a prepared statement later
		 * in your java program because you have to assume the sql API performs some behavior
		 * before moving to the next operation (ie. idmanager) Basically this returns the first 
		 * value in the result set.
		 * 
		 * @param ps
		 * @return the result
		 * @throws SQLException
		 */
		@SuppressWarnings("unchecked")
		public <valuetype> valuetype executeReturnSingleValue(PreparedStatement ps) throws SQLException {
			long startTime = System.currentTimeMillis();
			Object result = null;
			ResultSet rs = ps.executeQuery();
			if (rs.next())
				result = rs.getObject(1);
			rs.close();
			ps.close();

			if ((System.currentTimeMillis() - startTime) > slowSqlMs) {
				log.warn("Slow SQL (" + (System.currentTimeMillis() - startTime) + "ms) " + sql);
			}

			return (valuetype)result;
		}

		/**
		 * In cases that you would like to see the return value of a prepared statement later
		 * in your java program because you have to assume the sql API performs some behavior
		 * before moving to the next operation (ie. idmanager) Basically this returns all values in the first
		 * column of the set. There could be a parsing error if the type is not consistent 
		 * 
		 * @param ps
		 * @return the result
		 * @throws SQLException
		 */
		@SuppressWarnings("unchecked")
		public <valuetype> List<valuetype> executeReturnValueList(PreparedStatement ps) throws SQLException {
			long startTime = System.currentTimeMillis();
			ResultSet rs = ps.executeQuery();

			List<valuetype> results = new ArrayList<valuetype>();

			while (rs.next()) {
				results.add((valuetype)rs.getObject(1));
			}
			rs.close();
			ps.close();

			if ((System.currentTimeMillis() - startTime) > slowSqlMs) {
				log.warn("Slow SQL (" + (System.currentTimeMillis() - startTime) + "ms) " + sql);
			}

			return results;
		}

		public PreparedStatement prepare(bean o) throws SQLException {
			PreparedStatement ps = getConnection().prepareStatement(sql);
			ObjectMapper objInfo = ObjectMapper.getObjectMapper(o);
			// Set Parameters
			for (String param : positionMap.keySet()) {
				Method getter = objInfo.getGetmap().get(param);
				if (getter != null) {
					Object value;
					try {
						value = getter.invoke(o);
						setParam(ps, param, value);
						log.debug("Setting paramater " + param + " = " + value);

					} catch (IllegalArgumentException e) {
						log.error(e.getMessage(), e);
						throw new SQLException(e);
					} catch (IllegalAccessException e) {
						log.error(e.getMessage(), e);
						throw new SQLException(e);
					} catch (InvocationTargetException e) {
						log.error(e.getMessage(), e);
						throw new SQLException(e);
					}

				}
			}

			return ps;
		}

	}

	@Override
	public void finalize() {
		if (transactionHandler == null)
			close();
	}
}

/*
 * Stores configuration pairs as rows of a bean type, one row per key, with the key and the value
 * held in two bean fields named at construction. Each method builds a fresh Db by reflection from
 * the example's class, binds it to the caller's TransactionHandler and closes it in a finally
 * block. getValueSynchronized takes the key's lock first, then reads through getValue, which opens
 * its own Db on the same handler.
 */
package snap.db.connection;

import java.io.Serializable;
import java.sql.SQLException;

import snap.bean.ObjectMapper;

public class DbConfigurationDatabase<bean extends Serializable> implements DbConfiguration {

    private String idField, valueField;
    private Db<bean> dbExample;
    private bean obj;
    private boolean insertMissingConfigurations;



    /**
     * Calling cloneDb once here makes a Db class without a usable no-argument constructor fail at
     * construction instead of on the first lookup.
     */
    public DbConfigurationDatabase(Db<bean> dbExample, bean obj, String idField, String valueField) {
        this.dbExample = dbExample;
        this.obj = obj;
        this.idField = idField;
        this.valueField = valueField;
        try {
            cloneDb(); //Make sure of the default constructor.
        }catch(RuntimeException e){
            throw new RuntimeException("The Db class passed to DbConfigurationDatabase must have a default constructor.",e);          
        }
    }
    
    private Db<bean> cloneDb(){
        try {
            // Only the class is reused: the new instance starts from its constructor and does not
            // carry state that was set on dbExample.
            return dbExample.getClass().newInstance();
        }catch (InstantiationException  e) {
            throw new RuntimeException(e);
        }catch (IllegalAccessException  e) {
            throw new RuntimeException(e);
        }
            
        
    }

    @Override
    public String getValue(TransactionHandler context, String key, String defaultVal) {
        Db<bean> db=cloneDb();
        try {
            db.setTransactionHandler(context);
            bean data=db.select(key);
            // A missing row yields defaultVal; when insertMissingConfigurations is set, that
            // default is first written through setValue.
            if (data == null){
                if(insertMissingConfigurations) 
                     setValue(context,key,defaultVal);
                return defaultVal;
            }
            // The value field is cast to String, so the bean's value field must hold a String.
            return (String)ObjectMapper.getFieldValue(valueField, data);
        }catch (SQLException e){
            throw new RuntimeException("Could not load value'"+key+"' from config.",e);
            
        }finally {
            db.close();
        }
    }

    @Override
    public void getValueSynchronized(TransactionHandler context, String key, String defaultVal,ConfigurationValueListener handler) {
        Db<bean> db=cloneDb();
        try {
            db.setTransactionHandler(context);
            // The lock is taken on this Db before getValue runs and before the listener receives
            // the value.
            db.lock(key);
            handler.value(key,getValue(context,key,defaultVal),this);
        }catch (SQLException e){
            throw new RuntimeException("Could not getValueSynchronized value'"+key+"' from config.",e);
        }finally {
            db.close();
        }
    }

    @Override
    public void setValue(TransactionHandler context, String key, String value) {
        Db<bean> db=cloneDb();
        try{
            db.setTransactionHandler(context);
            bean data=db.select(key);
            if(data==null){
                // A new row is built from obj's class through its no-argument constructor, then
                // given the key and value before the insert.
                data=(bean)obj.getClass().newInstance();
                ObjectMapper.setFieldValue(idField, data, key);
                ObjectMapper.setFieldValue(valueField, data, value);
                db.insert(data);
            }else{                
                ObjectMapper.setFieldValue(valueField, data, value);
                db.update(data);
            }
        } catch (InstantiationException  e){
            throw new RuntimeException("Could not load value'"+key+"' from config.",e);
        } catch (IllegalAccessException  e){
            throw new RuntimeException("Could not load value'"+key+"' from config.",e);
        } catch (SQLException e){
            throw new RuntimeException("Could not setValue value'"+key+"' from config.",e);
        } finally {
            db.close();
        }
    }
}

/*
 * Persists workflow work items in the WORKITEM table through JDBC, mapping each WorkItemInfo to
 * one row and back. create and update serialize the input-parameter list to text and bind it as a
 * character stream. getInfo and the find helpers join WORKITEM with ACTIVITY and PROCESS, so each
 * result also carries the activity subtype and the process subject, requester and requestee. Each
 * operation opens its own connection and closes statement and connection in nested finally blocks.
 * The only shared state is three lazily filled Class fields used as log category names.
 */
package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.transaction.UserTransactionManager;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.ObjectSerializer;
import com.ibm.itim.workflow.model.ActivityParticipant;
import com.ibm.itim.workflow.model.Assignment;
import com.ibm.itim.workflow.model.Participant;
import com.ibm.itim.workflow.util.DateStringConverter;
import com.ibm.profiling.ProfilingEvent;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * Has no instance fields; every method gets and releases its own connection, so separate instances
 * behave the same.
 */
public class WorkItemStore
{
    /**
     * Counts WORKITEM rows whose PARTICIPANT equals the single bound value; the table owner prefix
     * is read from DBConnectionManager.DBOWNER once, when the class loads.
     */
    private static final String sqlCountWorks = new StringBuffer().
        append("SELECT COUNT(PARTICIPANT)").
        append("FROM "	).
        append(DBConnectionManager.DBOWNER  ).
        append(".WORKITEM ").
        append("WHERE PARTICIPANT = ?").toString();
        
        /**
         * The column order fixes the bind indexes in create: 1 id, 2 process id, 3 activity id, 4
         * participant type, 5 participant DN, 6 creation time string, 7 serialized input
         * parameters.
         */
        private static final String sqlCreate = new StringBuffer().
        append("INSERT INTO ").
        append(DBConnectionManager.DBOWNER      ).
        append(".WORKITEM (ID, PROCESS_ID, ACTIVITY_ID, PARTICIPANT_TYPE, ").
        append("PARTICIPANT, CREATED, INPUT_PARAMETERS) VALUES (?, ?, ?, ?, ?, ?, ?)").toString();

    /**
     * Parameters 1 to 6 carry the new column values and 7 is the ID in the WHERE clause, so every
     * column except the key is overwritten.
     */
    private static final String sqlUpdate = new StringBuffer().
        append("UPDATE ").
        append(DBConnectionManager.DBOWNER  ).append(".WORKITEM SET PROCESS_ID = ?, ACTIVITY_ID = ?, PARTICIPANT_TYPE = ?, ").
        append("PARTICIPANT = ?, CREATED = ?, INPUT_PARAMETERS = ? WHERE ID = ?").toString();
    
    /**
     * Ends with "WHERE " so callers must append the join conditions and any filter; the eleven
     * columns are read back by position in getInfo and find, so reordering them means changing
     * both readers.
     */
    private static final String sqlSelect = new StringBuffer().
        append("SELECT W.ID,W.CREATED,W.PARTICIPANT_TYPE,W.PARTICIPANT,W.INPUT_PARAMETERS,W.PROCESS_ID,W.ACTIVITY_ID,A.SUBTYPE,P.SUBJECT,P.REQUESTER_NAME,P.REQUESTEE_NAME").
        append(" FROM ").
        append(DBConnectionManager.DBOWNER).append(".WORKITEM W,").
        append(DBConnectionManager.DBOWNER).append(".ACTIVITY A,").
        append(DBConnectionManager.DBOWNER).append(".PROCESS P").
        append(" WHERE ").toString();

    /**
     * Left open after "WHERE "; cleanup appends the state predicates and the closing parenthesis
     * of the subquery.
     */
    private static final String sqlDelete = new StringBuffer().
        append("DELETE FROM ").
        append(DBConnectionManager.DBOWNER).
        append(".WORKITEM WHERE PROCESS_ID IN (SELECT ID FROM ").
        append(DBConnectionManager.DBOWNER).
        append(".PROCESS WHERE ").toString();
	
	/**
	 * The character that escapeSingleQuoteCharacter doubles.
	 */
	private static final String SINGLE_QUOTE = "'";

    /**
     * Returns a fresh instance on every call; this works because the class keeps no per-instance
     * state.
     */
    public static WorkItemStore getInstance()
    {
        return new WorkItemStore();
    }

    /**
     * Private, so instances are obtained only through getInstance.
     */
    private WorkItemStore()
    {
    }

    /**
     * Folds naming-lookup and SQL failures into EntityServiceFailure so callers handle one
     * exception type for connection problems; the caller owns the returned connection and must
     * close it.
     */
    private static Connection getConnection() throws EntityServiceFailure
    {
        try
        {
            return DBConnectionManager.getConnection();
        }
        catch (NamingException e)
        {
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        }
        catch (SQLException e)
        {
            throw EntityServiceFailure.wrapEntityServiceFailure(e);
        } 
    }

    /**
     * Serialization happens before the connection is opened, so a serialization problem fails
     * before any database work. A row count other than 1 from the insert raises
     * EntityAlreadyExists carrying the work item id.
     */
    public void create(WorkItemInfo winfo) throws EntityFailure
    {
        ProfilingEvent event = new ProfilingEvent(this, "create()");
        event.start();

       
        String value = null;

        // With null parameters value stays null and column 7 is later bound as a null stream of
        // length 0.
        if (winfo.getInputParameters() != null)
        {           
            value = ObjectSerializer.objectToString(winfo.getInputParameters());
        }      
        try
        {
            Connection conn = getConnection();

            try
            {
                PreparedStatement createStatement = conn.prepareStatement(sqlCreate);

                try
                {
                    createStatement.setLong(1, winfo.getId());
                    createStatement.setLong(2, winfo.getProcessID());
                    createStatement.setLong(3, winfo.getActivityID());
						ActivityParticipant participant = winfo.getActivityParticipant();
							
						// Without a participant both the type and DN columns are written as null.
						if (participant != null ) {
							createStatement.setString(4, participant.getType());
							createStatement.setString(5, participant.getDistinguishedName().getAsString());
						} else {
							createStatement.setString(4, null);
							createStatement.setString(5, null);
						}
 					// The creation time is stored as text; getInfo and find turn it back with
 					// DateStringConverter.stringToDate.
 					createStatement.setString(6, DateStringConverter.dateToString(winfo.getTimeCreated())); 
                    if (value != null)
                    {                         
                        StringReader reader = new StringReader(value);                       
                        // The length passed is the character count of value, matching what the
                        // StringReader will yield.
                        createStatement.setCharacterStream(7, reader, value.length());
                    }
                    else
                    {
                        createStatement.setCharacterStream(7, null, 0);
                    }
                    if (createStatement.executeUpdate() != 1)
                    {
                        throw new EntityAlreadyExists("com.ibm.itim.workflow.WorkItemAlreadyExists",
                            new Object[] { new Long(winfo.getId()) });
                    }
                }
                finally
                {
                    // Statement is closed before the connection by the nesting of the finally
                    // blocks, even when execution throws.
                    createStatement.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityFailure.wrapException(e);
        }
        finally
        {
            // Runs on success and failure alike, so every call produces a profiling entry.
            event.end();
            SystemLog.getInstance().logDebug("profiling." + getClass().getName(), event);
        }

        // Reached only when no exception was thrown; the category is the ActivityStore class name,
        // looked up once and cached in activityStoreClass.
        SystemLog.getInstance().logDebug((activityStoreClass == null ?
             (activityStoreClass = classForName("com.ibm.itim.workflow.model.type.ActivityStore")) : activityStoreClass).getName(),
            "Created WorkItem:" + winfo.toString()); 
    }

    /**
     * Mirrors create but matches on ID; if no row has that id the update count is 0 and
     * MissingEntity is raised with the id.
     */
    public void update(WorkItemInfo winfo) throws EntityFailure
    {
        ProfilingEvent event = new ProfilingEvent(this, "update()");
        event.start();

        
        String value = null;

        if (winfo.getInputParameters() != null)
        {         
            value = ObjectSerializer.objectToString(winfo.getInputParameters());
        }
        
        try
        {
            Connection conn = getConnection();

            try
            {
                PreparedStatement updateStatement = conn.prepareStatement(sqlUpdate);

                try
                {
                    updateStatement.setLong(1, winfo.getProcessID());
                    updateStatement.setLong(2, winfo.getActivityID());
						ActivityParticipant participant = winfo.getActivityParticipant();
						
						
						if (participant != null ) {
							updateStatement.setString(3, participant.getType());
							updateStatement.setString(4, participant.getDistinguishedName().getAsString());
						} else {
							updateStatement.setString(3, null);
							updateStatement.setString(4, null);
						}
 					updateStatement.setString(5, DateStringConverter.dateToString(winfo.getTimeCreated()));
                    if (value != null)
                    {                      
                        StringReader reader = new StringReader(value);                       
                        updateStatement.setCharacterStream(6, reader, value.length());
                    }
                    else
                    {
                        updateStatement.setCharacterStream(6, null, 0);
                    }       

                    // The id is bound last because it fills the placeholder in the WHERE clause.
                    updateStatement.setLong(7, winfo.getId());

                    if (updateStatement.executeUpdate() != 1)
                    {
                        throw new MissingEntity("com.ibm.itim.workflow.WorkfItemMissing",
                            new Object[] { new Long(winfo.getId()) });
                    }
                }
                finally
                {
                    updateStatement.close();
                }
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw EntityFailure.wrapException(e);
        }
        finally
        {
            event.end();
            SystemLog.getInstance().logDebug("profiling." + getClass().getName(), event);
        }

        SystemLog.getInstance().logDebug((activityStoreClass == null ?
             (activityStoreClass = classForName("com.ibm.itim.workflow.model.type.ActivityStore")) : activityStoreClass).getName(),
            "Updated WorkItem:" + winfo.toString());
    }

    /**
     * Returns a WorkItemInfo even when no row matches; its fields then keep whatever the no-arg
     * constructor set. The id is appended as a long, so the SQL text gets only its decimal digits
     * and sign.
     */
    public WorkItemInfo getInfo(long workItemId) throws EntityFailure
    {
        WorkItemInfo winfo = new WorkItemInfo();
        String sqlString = new StringBuffer().append(sqlSelect).
               append("P.ID = W.PROCESS_ID AND A.ID = W.ACTIVITY_ID AND W.ID = ").
               append(workItemId).toString();

           try
           {
               Connection conn = getConnection();

               try
               {
                   Statement stmt = conn.createStatement();

                   try
                   {
                    ResultSet rs = stmt.executeQuery(sqlString);
                    try
                    {
                        // Each row overwrites the same object, so if several rows matched the last
                        // one read would be returned.
                        while (rs.next())
                        {
                        	winfo.setId(rs.getLong(1));
                        	winfo.setTimeCreated(DateStringConverter.stringToDate(rs.getString(2)));
                        	// DN comes from column 4 and type from column 3, the reverse of their
                        	// order in the SELECT list.
                        	ActivityRuntimeParticipant participant = new ActivityRuntimeParticipant(new DistinguishedName(rs.getString(4)), rs.getString(3));
                        	winfo.setParticipant(participant);
                            // The stored text is deserialized and cast to List; a stored object of
                            // another type raises ClassCastException here.
                            winfo.setInputParameters((List) ObjectSerializer.stringToObject(rs.getString(5)));
                            winfo.setProcessId(rs.getLong(6));
                            winfo.setActivityId(rs.getLong(7));
                            winfo.setActivitySubType(rs.getString(8));
                            winfo.setSubject(rs.getString(9));
                            winfo.setRequester(rs.getString(10));
                            winfo.setRequestee(rs.getString(11));
                        }
                    }
                    finally
                    {
                        rs.close();
                    }
                   }
                   finally
                   {
                       stmt.close();
                   }
               }
               finally
               {
                   conn.close();
               }

               return winfo;
           }
           catch (SQLException e)
           {
               throw EntityFailure.wrapException(e);
           } 
    }

    /**
     * Deletes every work item of the given process; a SQL failure is logged with the process id
     * and then rethrown wrapped in EntityFailure.
     */
    public void removeAllByProcess(long processId) throws EntityFailure
    {
    	String sqlString;
    	
    	try {
    		sqlString = new StringBuffer()
			.append("DELETE FROM ")
			.append(DBConnectionManager.DBOWNER)
			.append(".WORKITEM WHERE PROCESS_ID = ")
			.append(processId)
			.toString();

    	
	        Connection conn = getConnection();
	
			try {
				Statement stmt = conn.createStatement();
				
				try {
					stmt.execute(sqlString);
				} finally {
					stmt.close();
				}
			} finally {
				conn.close();
			}
    		
    	} catch (SQLException e) {
    		 // The error is logged under the RelevantDataStore class name, cached in
    		 // relevantDataStoreClass after the first lookup.
    		 SystemLog.getInstance().logError((relevantDataStoreClass == null ?
				    (relevantDataStoreClass = classForName("com.ibm.itim.workflow.model.type.RelevantDataStore")) : relevantDataStoreClass).getName(),
				   new StringBuffer().append("Unable to clean up work items for process ").append(processId).append(".").toString(), e);
    		 throw EntityFailure.wrapException(e);
    	} 
    }
    
    /**
     * Same delete keyed on ACTIVITY_ID, but a SQL failure is only logged, not rethrown, so the
     * caller carries on as if the delete had run.
     */
    public void removeAllByActivity(long activityId) throws EntityFailure
    {
    	String sqlString;
    	
    	try {
    		sqlString = new StringBuffer()
			.append("DELETE FROM ")
			.append(DBConnectionManager.DBOWNER)
			.append(".WORKITEM WHERE ACTIVITY_ID = ")
			.append(activityId)
			.toString();

    	
	        Connection conn = getConnection();
	
			try {
				Statement stmt = conn.createStatement();
				
				try {
					stmt.execute(sqlString);
				} finally {
					stmt.close();
				}
			} finally {
				conn.close();
			}
    		
    	} catch (SQLException e) {
    		 SystemLog.getInstance().logError((relevantDataStoreClass == null ?
				    (relevantDataStoreClass = classForName("com.ibm.itim.workflow.model.type.RelevantDataStore")) : relevantDataStoreClass).getName(),
				   new StringBuffer().append("Unable to clean up work items for activity ").append(activityId).append(".").toString(), e);
    	}
    }

    /**
     * Binds nothing, so the given clause must not contain a placeholder.
     */
    private static Collection find(String whereClause) throws EntityFailure
    {
        return find(whereClause, null);
    }

    /**
     * Appends whereClause to the shared select and binds parameter to placeholder 1 only when it
     * is non-null, so the clause may hold at most one "?". Returns a Vector, empty when no row
     * matches.
     */
    private static Collection find(String whereClause, String parameter) throws EntityFailure
    {
        Vector result = new Vector();
	String sqlString = new StringBuffer().append(sqlSelect).
               append(whereClause).toString();
        try
        {
            Connection conn = getConnection();

            try
            {
                PreparedStatement stmt = conn.prepareStatement(sqlString);

                try
                {
                    if (parameter != null)
                    {
                        stmt.setString(1, parameter);
                    }
                    ResultSet rs = stmt.executeQuery();

                    try
                    {
                        while (rs.next())
                        {
                                // A new WorkItemInfo per row, filled by position exactly as in
                                // getInfo.
                                WorkItemInfo winfo = new WorkItemInfo();
                        	winfo.setId(rs.getLong(1));
                        	winfo.setTimeCreated(DateStringConverter.stringToDate(rs.getString(2)));
                        	ActivityRuntimeParticipant participant = new ActivityRuntimeParticipant(new DistinguishedName(rs.getString(4)), rs.getString(3));
                        	winfo.setParticipant(participant);
                            winfo.setInputParameters((List) ObjectSerializer.stringToObject(rs.getString(5)));
                            winfo.setProcessId(rs.getLong(6));
                            winfo.setActivityId(rs.getLong(7));
                            winfo.setActivitySubType(rs.getString(8));
                            winfo.setSubject(rs.getString(9));
                            winfo.setRequester(rs.getString(10));
                            winfo.setRequestee(rs.getString(11));
                            result.add(winfo);
                        }
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    stmt.close();
                }
            }
            finally
            {
                conn.close();
            }     
        }
        catch (SQLException e)
        {
        	throw EntityFailure.wrapException(e);

        }
	
	return result;
    }

	/**
	 * This escape function is used to deal the fact that variable strings may contain a SINGLE_QUOTE character. A
	 * SINGLE_QUOTE character should always be interpreted as a string literal delimeter and not part of the string
	 * itself. To make sure of this, whenever a SINGLE_QUOTE is found, it is necessary to escape this character by
	 * repeating the character. See following example: "it's" should be transformed in "it''s"
	 * 
	 */
	private static String escapeSingleQuoteCharacter(String actualString) {
		StringBuffer sb = new StringBuffer();
		// Null, empty or whitespace-only input returns "". Otherwise it doubles the first quote
		// and recurses on the rest: "a'b'c" gives "a''" plus the result for "b'c", which is
		// "b''c", so the output is "a''b''c". "it'" leaves an empty remainder, which returns "",
		// giving "it''".
		if (actualString != null && actualString.trim().length() > 0) {
			int i = actualString.indexOf(SINGLE_QUOTE);
			if (i != -1) {
				sb.append(actualString.substring(0, i + 1)); // Append the substring till (included) the SINGLE_QUOTE
																// character
				sb.append(SINGLE_QUOTE); // Append the SINGLE_QUOTE character for the second time, to escape this special
															// character
				sb.append(escapeSingleQuoteCharacter(actualString.substring(i + 1))); // We need to process the
																						// remainder of the string
				return sb.toString();
			} else { // No SINGLE_QUOTE character at all
				return actualString;
			}
		}
		return "";
	}

	/**
	 * Reads the COUNT through a prepared statement, so userDN is passed as a bound value and not
	 * spliced into the SQL.
	 */
	public static int getNumWorksByParticipantDN(String userDN) throws EntityFailure
    {
        try
        {
            int num = -1;
            Connection conn = getConnection();
            
            try
            {
                PreparedStatement stmt = conn.prepareStatement(sqlCountWorks);
                stmt.setString(1, userDN);

                try
                {
                    ResultSet rs = stmt.executeQuery();
                    try
                    {
                        // An aggregate COUNT yields one row; if the result set is empty anyway,
                        // EntityFailure is thrown instead of returning a number.
                        if(rs.next())
                        	return rs.getInt(1);
                        else
                        	throw new EntityFailure("Count return 0 rows", new Object[0]);
                    }
                    finally
                    {
                        rs.close();
                    }
                }
                finally
                {
                    stmt.close();
                }
            }
            finally
            {
                conn.close();
            }
            
        }
        catch(SQLException e)
        {
            throw EntityFailure.wrapException(e);
        }
    }
    
    /**
     * Lists work items whose PARTICIPANT equals the given DN, with the joined activity and process
     * fields.
     */
    public static Collection findByParticipantDN(String userDN) throws EntityFailure
    {
		// Null or blank DNs become "", so the query compares against the empty string; this also
		// guarantees find binds the placeholder, since find skips binding a null parameter.
		userDN = (userDN != null && userDN.trim().length() > 0) ? userDN : "";
        String whereClause = "P.ID = W.PROCESS_ID AND A.ID = W.ACTIVITY_ID AND W.PARTICIPANT = ?";
        return WorkItemStore.find(whereClause, userDN);
    }


	/**
	 * Deletes work items of all processes in closed states inside a user transaction, committing
	 * only if the delete ran. Failures are logged rather than thrown, so callers get no signal
	 * beyond the log.
	 */
	public static void cleanup()
	{
		try
		{
			UserTransactionManager txMgr = new UserTransactionManager();
			// The transaction is begun before the connection is taken, so the delete runs within
			// it.
			txMgr.begin();

			Statement deleteStatement = null;
			Connection conn = null;
			boolean commitTx = false;

			try
			{
				conn = getConnection();
				deleteStatement = conn.createStatement();
				StringBuffer strBuf;

				// construct a sql like:
				// DELETE FROM <owner>.WORKITEM
				// WHERE PROCESS_ID IN (SELECT ID FROM <owner>.PROCESS WHERE
				// state='<closed state>'
				// or state='<closed state>' ...)
				strBuf = new StringBuffer(sqlDelete);
				// Builds one predicate per closed state joined with "or": with states X and Y the
				// subquery reads "WHERE state='X' or state='Y' )". An empty collection leaves
				// nothing between WHERE and the parenthesis.
				Collection col = WorkflowState.getClosedStates();
				Iterator it = col.iterator();
				boolean bFirst = true;
				while (it.hasNext())
				{
					String state = (String) it.next();
					if (bFirst)
					{
						strBuf.append(new StringBuffer().append("state='").append(state)
							.append("' ").toString());
						bFirst = false;
					}
					else
					{
						strBuf.append(new StringBuffer().append("or state='").append(state)
							.append("' ").toString());
					}
				}
				strBuf.append(")");

				String strSql = strBuf.toString();
				SystemLog.getInstance().logDebug((workItemStoreClass == null ?
				    (workItemStoreClass = classForName("com.ibm.itim.workflow.model.type.WorkItemStore")) : workItemStoreClass).getName(),
						new StringBuffer().append("cleanup(): Ready to execute query:").append(strSql).
						  toString());
				deleteStatement.executeUpdate(strSql);
				// Set only after executeUpdate returns, so any exception above leaves it false and
				// leads to rollback.
				commitTx = true;
			}
			catch (Exception e)
			{
				// Any exception from the connection, statement or delete is caught here, logged,
				// and leaves commitTx false.
				SystemLog.getInstance().logError((relevantDataStoreClass == null ?
				    (relevantDataStoreClass = classForName("com.ibm.itim.workflow.model.type.RelevantDataStore")) : relevantDataStoreClass).getName(),
						"Failed to cleanup relevant data store", e);
			}
			finally
			{
				try
				{
					// Each close sits in its own try so a failing statement close still lets the
					// connection close and the transaction end.
					if (deleteStatement != null) deleteStatement.close();
				}
				catch (Throwable t)
				{
					SystemLog.getInstance().logWarning((workItemStoreClass == null ?
					    (workItemStoreClass = classForName("com.ibm.itim.workflow.model.type.WorkItemStore")) : workItemStoreClass).getName(), "Failed to close statement", t);
				}
				try
				{
					if (conn != null) conn.close();
				}
				catch (Throwable t)
				{
					SystemLog.getInstance().logWarning((workItemStoreClass == null ?
					    (workItemStoreClass = classForName("com.ibm.itim.workflow.model.type.WorkItemStore")) : workItemStoreClass).getName(), "Failed to close connection", t);
				}
				// Commit or rollback runs only after statement and connection are released.
				if (commitTx)
					txMgr.commit();
				else
					txMgr.rollback();
			}
		}
		catch (NamingException e)
		{
			SystemLog.getInstance().logError((relevantDataStoreClass == null ?
			    (relevantDataStoreClass = classForName("com.ibm.itim.workflow.model.type.RelevantDataStore")) : relevantDataStoreClass).getName(),
					"[cleanup]Failed to look up user transaction", e);
		}
		catch (SystemException e)
		{
			SystemLog.getInstance().logFatal((relevantDataStoreClass == null ?
			    (relevantDataStoreClass = classForName("com.ibm.itim.workflow.model.type.RelevantDataStore")) : relevantDataStoreClass).getName(),
					"[cleanup]Unexception error in transaction manager", e);
		}
	}

	
	/**
	 * Loads a class from its name and returns its reference.
	 * 
	 * @param className the name of the class to be loaded.
	 * @return {@link Class} reference corresponding to the provided class name.
	 * @throws NoClassDefFoundError if the class could not be loaded.
	 */
	private static Class classForName(String className)
	{
		try
		{
			// Turns the checked ClassNotFoundException into NoClassDefFoundError so the inline
			// lookups in the logging calls need no try block.
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError ( ex.getMessage() ) ;
		}
	}
	
	// cached class references used as log categories
	private static Class activityStoreClass;
	/**
	 * Each field starts null and is set the first time its log category is needed; later calls
	 * reuse it.
	 */
	private static Class relevantDataStoreClass;
	private static Class workItemStoreClass;
}

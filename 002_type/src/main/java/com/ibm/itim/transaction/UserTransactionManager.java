package com.ibm.itim.transaction;

import com.ibm.itim.util.DBConnectionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.transaction.SystemException;

/**
 * A transaction on the workflow database, bound to the calling thread. begin() takes one
 * connection with auto-commit off; until commit() or rollback() DBConnectionManager hands out that
 * connection, and closing it there leaves it open. commit() and rollback() end the work and close it.
 */
public class UserTransactionManager
{
    private static final ThreadLocal<Connection> current = new ThreadLocal<Connection>();
    private static final ThreadLocal<Connection> shared = new ThreadLocal<Connection>();

    /** The connection of this thread's transaction, whose close() does nothing, or null. */
    public static Connection connection()
    {
        return shared.get();
    }

    public void begin() throws NamingException, SystemException
    {
        if (current.get() != null)
            throw new IllegalStateException("A transaction is already active on this thread");
        Connection conn;
        try
        {
            conn = DBConnectionManager.getConnection();
            conn.setAutoCommit(false);
        }
        catch (SQLException e)
        {
            throw systemException(e);
        }
        current.set(conn);
        shared.set((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
            new Class[] { Connection.class }, (proxy, method, args) -> {
                if (method.getName().equals("close"))
                    return null;
                try
                {
                    return method.invoke(conn, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }));
    }

    public void commit() throws SystemException
    {
        end(true);
    }

    public void rollback() throws SystemException
    {
        end(false);
    }

    private static void end(boolean commit) throws SystemException
    {
        Connection conn = current.get();
        if (conn == null)
            throw new IllegalStateException("No transaction is active on this thread");
        current.remove();
        shared.remove();
        try
        {
            try
            {
                if (commit)
                    conn.commit();
                else
                    conn.rollback();
            }
            finally
            {
                conn.close();
            }
        }
        catch (SQLException e)
        {
            throw systemException(e);
        }
    }

    private static SystemException systemException(SQLException e)
    {
        SystemException se = new SystemException(e.getMessage());
        se.initCause(e);
        return se;
    }
}

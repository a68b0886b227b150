package com.ibm.itim.util;

import com.ibm.itim.transaction.UserTransactionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Hands out connections to the workflow database, which the system property workflow.db.url names
 * as a JDBC URL (by default an H2 database in memory). Each connection's default schema is
 * DBOWNER, the schema of the workflow tables. Inside a UserTransactionManager transaction every
 * call returns that transaction's connection.
 */
public class DBConnectionManager
{
    public static String DBOWNER = "PUBLIC";

    public static Connection getConnection() throws NamingException, SQLException
    {
        Connection conn = UserTransactionManager.connection();
        if (conn != null)
            return conn;
        conn = DriverManager.getConnection(System.getProperty("workflow.db.url", "jdbc:h2:mem:workflow;DB_CLOSE_DELAY=-1"));
        try {
            conn.setSchema(DBOWNER);
        } catch (SQLException | RuntimeException e) {
            try {
                conn.close();
            } catch (SQLException ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
        return conn;
    }
}

/*
 * Opens a SQLite connection in Component's shared static fields, creates the AUTHDATA table if
 * absent, and looks up a stored password by username. The constructor must run first, since
 * getPassword reuses Component.connection and replaces Component.statement.
 */
package com.ralvotia.cube2d.server;

import java.sql.DriverManager;
import java.sql.ResultSet;

public final class AuthDatabase {
    public AuthDatabase() throws Exception{
        Class.forName("org.sqlite.JDBC");
        Component.connection = DriverManager.getConnection("jdbc:sqlite:userdata.db");
        ServerLogger.logInfo("Authentication database successfully started.");
        Component.statement = Component.connection.createStatement();
        Component.statement.executeUpdate("CREATE TABLE IF NOT EXISTS AUTHDATA (USERNAME           TEXT    NOT NULL,  PASSWORD            TEXT     NOT NULL)");
        Component.statement.close();
    }
    public static String getPassword(String username){
        String password;
        try{
            Component.statement = Component.connection.createStatement();
            // Reads every row and compares names in Java, so the match ignores case and the first
            // matching row wins.
            ResultSet rs = Component.statement.executeQuery("SELECT * FROM AUTHDATA;");
            int found = 0;
            String storedName = "";
            password = null;
            while (rs.next()) {
                storedName = rs.getString("username");
                if (storedName.equalsIgnoreCase(username)) {
                    password = rs.getString("password");
                    found++;
                    break;
                }
            }
            if(found == 0){
                rs.close();
                Component.statement.close();
                // Sentinel returned when no row matched, kept apart from a stored password of
                // null.
                password = "NonExist";
            }else{
                rs.close();
                Component.statement.close();
            }
        }catch(Exception e){
            // Any failure, including a null connection before construction, yields this sentinel
            // instead of throwing.
            password = "Error";
        }
        return password;
    }
}

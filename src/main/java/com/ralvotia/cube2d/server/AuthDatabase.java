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
            ResultSet rs = Component.statement.executeQuery("SELECT * FROM AUTHDATA;");
            int x = 0;
            String ue = "";
            password = null;
            while (rs.next()) {
                ue = rs.getString("username");
                if (ue.equalsIgnoreCase(username)) {
                    password = rs.getString("password");
                    x++;
                    break;
                }
            }
            if(x == 0){
                rs.close();
                Component.statement.close();
                password = "NonExist";
            }else{
                rs.close();
                Component.statement.close();
            }
        }catch(Exception e){
            password = "Error";
        }
        return password;
    }
}

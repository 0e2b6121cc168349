/*
 * Opens a jTDS connection to the central server, using url when it is set and DE.ip_1 on port 1433
 * otherwise. It returns null when the connection fails, so callers must check for null.
 */
package com.sunmi.printerhelper.activity.cb;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Conexão JDBC com o servidor central (SQL Server pelo jTDS em DE.ip_1, porta 1433).
 * url, quando definida, substitui o endereço padrão.
 */
public class SQLConnection {

    public static String url;

    /**
     * Libera a rede na thread que chama e abre a conexão. Retorna null quando não conecta.
     */
    public static Connection connect() throws SQLException, ClassNotFoundException {
        // permitAll lifts StrictMode's network-on-main-thread check for the calling thread, so
        // this can run on the UI thread. The caller must load the driver class first.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String endereco = url;
        if (endereco == null)
            endereco = "jdbc:jtds:sqlserver://" + DE.ip_1 + ":1433";

        try {
            return DriverManager.getConnection(endereco);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }
}

// Stand-in of the central server (the bookmaker's back office): the JDBC side. Takes jdbc:standin:
// URLs, hands out H2 connections whose statements get the few T-SQL bits H2 rejects rewritten.
package stubs.servidor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverCentral implements Driver {

    private static final Pattern COLLATE = Pattern.compile("(?i)\\s+COLLATE\\s+\\w+");
    /** DECLARE @v ...; EXECUTE proc args, @v OUTPUT; SELECT @v as name[, rest] */
    private static final Pattern EXECUTE = Pattern.compile(
            "(?is)\\s*DECLARE\\s+@(\\w+)\\s+as\\s+[^;]*;\\s*EXECUTE\\s+(\\w+)\\s+(.*?)\\s*,\\s*@\\1\\s+OUTPUT\\s*;"
                    + "\\s*SELECT\\s+@\\1\\s+as\\s+(\\w+)(.*)");

    /** The SQL H2 runs in place of the app's T-SQL. */
    static String reescrever(String sql) {
        // On SQL Server a COLLATE clause sets the collation of the expression it follows; here it
        // is dropped, so H2 compares with its own database collation.
        sql = COLLATE.matcher(sql).replaceAll(" ");
        Matcher m = EXECUTE.matcher(sql);
        // Only a whole statement of exactly the DECLARE/EXECUTE/SELECT shape is turned into a call
        // of a function named after the procedure. Anything else goes to H2 unchanged. E.g.
        // "DECLARE @n as int; EXECUTE p 1, 2, @n OUTPUT; SELECT @n as res" becomes "SELECT p(1, 2)
        // AS res".
        if (m.matches()) {
            sql = "SELECT " + m.group(2) + "(" + m.group(3) + ") AS " + m.group(4) + m.group(5);
        }
        return sql;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        return (Connection) envolver(ServidorCentral.abrir(), Connection.class);
    }

    /** Wraps a Connection or Statement: SQL text going in is rewritten, statements coming out are wrapped. */
    private static Object envolver(final Object alvo, Class<?> tipo) {
        return Proxy.newProxyInstance(DriverCentral.class.getClassLoader(), new Class<?>[]{tipo},
                (proxy, metodo, args) -> {
                    if (args != null && args.length > 0 && args[0] instanceof String
                            && (metodo.getName().startsWith("prepare") || metodo.getName().startsWith("execute")
                            || metodo.getName().equals("addBatch"))) {
                        args[0] = reescrever((String) args[0]);
                    }
                    Object r;
                    try {
                        r = metodo.invoke(alvo, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Only createStatement results are wrapped. Statements from prepareStatement
                    // had their SQL rewritten when prepared. Calls back through getConnection or
                    // getStatement reach the unwrapped H2 objects, unlike a driver whose
                    // statements return the connection that made them, so SQL sent that way skips
                    // reescrever.
                    if (metodo.getName().equals("createStatement")) {
                        r = envolver(r, Statement.class);
                    }
                    return r;
                });
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:standin:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

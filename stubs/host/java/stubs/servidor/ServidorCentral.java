// Stand-in of the central server (the bookmaker's back office, not rebuilt): one H2 database in
// memory for both of its sides, the SQL Server the app reaches through SQLConnection and the socket
// server it reaches through ConexaoBase.
package stubs.servidor;

import android.content.Context;
import android.content.SharedPreferences;

import com.sunmi.printerhelper.activity.cb.SQLConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Properties;

public final class ServidorCentral {

    /** Seeded credentials: the cambista code typed at login, its password, its terminal. */
    public static final String CAMBISTA = "101";
    public static final String SENHA = "123456";
    public static final String NUM_POS = "1234";
    /** Ticket of the seeded pule that has a prize in premiacao. */
    public static final String BILHETE_PREMIADO = "100000001";

    static final String URL_H2 = "jdbc:h2:mem:central;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    static final DateTimeFormatter DDMMYY = DateTimeFormatter.ofPattern("ddMMyy");

    private static boolean iniciado = false;
    private static int porta;

    private ServidorCentral() {
    }

    /** Database with schema and seed, the jdbc:standin: driver and the socket listener; once. */
    public static synchronized void iniciar() {
        if (iniciado) return;
        try (Connection con = abrir()) {
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:/servidor/schema.sql' CHARSET 'UTF-8'");
            con.createStatement().execute("RUNSCRIPT FROM 'classpath:/servidor/seed.sql' CHARSET 'UTF-8'");
            DriverManager.registerDriver(new DriverCentral());
            porta = Escuta.iniciar();
            PreparedStatement ps = con.prepareStatement("UPDATE servidor SET ip = ?, porta = ?");
            ps.setString(1, Escuta.ipFormatado());
            ps.setInt(2, porta);
            ps.executeUpdate();
        } catch (Exception e) {
            throw new IllegalStateException("Servidor central não iniciou", e);
        }
        iniciado = true;
    }

    public static int porta() {
        return porta;
    }

    public static String urlJdbc() {
        return "jdbc:standin:central";
    }

    /** Points the app at the stand-in: SQL URL, and the socket address Login loads into DE. */
    public static void configurarApp(Context ctx) {
        iniciar();
        SQLConnection.url = urlJdbc();
        SharedPreferences.Editor editor = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        editor.putString("ip_inicial", "127.0.0.1");
        editor.putInt("porta", porta);
        editor.commit();
    }

    static Connection abrir() throws SQLException {
        return org.h2.Driver.load().connect(URL_H2, new Properties());
    }

    static LocalDate data(String ddMMyy) {
        return LocalDate.parse(ddMMyy, DDMMYY);
    }

    /** Left-pads with zeros; a negative value keeps its sign in front ("-0000125"). */
    static String zeros(long valor, int largura) {
        String s = Long.toString(Math.abs(valor));
        StringBuilder sb = new StringBuilder();
        int falta = largura - s.length() - (valor < 0 ? 1 : 0);
        if (valor < 0) sb.append('-');
        for (int i = 0; i < falta; i++) sb.append('0');
        return sb.append(s).toString();
    }
}

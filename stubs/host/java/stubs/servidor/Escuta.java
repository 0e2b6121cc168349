// Stand-in of the central server (the bookmaker's back office): the socket side ConexaoBase.main
// talks to. Frames are a 4-byte big-endian length plus text, both ways; each reply goes out in one
// write. Answers come from the same database as the SQL side.
package stubs.servidor;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Random;

import static stubs.servidor.Procedimentos.completar;
import static stubs.servidor.Procedimentos.consulta;
import static stubs.servidor.ServidorCentral.zeros;

final class Escuta {

    private static ServerSocket servidor;

    private Escuta() {
    }

    /** Listens on the loopback address at a free port of four digits; returns the port. */
    static int iniciar() throws IOException {
        Random r = new Random();
        for (int tentativa = 0; servidor == null; tentativa++) {
            try {
                servidor = new ServerSocket(1024 + r.nextInt(8976), 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                if (tentativa > 100) throw e;
            }
        }
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = servidor.accept();
                    Thread atendimento = new Thread(() -> atender(s), "servidor-central-atendimento");
                    atendimento.setDaemon(true);
                    atendimento.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "servidor-central");
        t.setDaemon(true);
        t.start();
        return servidor.getLocalPort();
    }

    /** The listener's address as the app's 15-char ip field, e.g. "127.000.000.001". */
    static String ipFormatado() {
        byte[] b = servidor.getInetAddress().getAddress();
        return String.format("%03d.%03d.%03d.%03d", b[0] & 0xff, b[1] & 0xff, b[2] & 0xff, b[3] & 0xff);
    }

    /** One connection: frames until "255DESC" or the end of the stream. */
    private static void atender(Socket socket) {
        try (Socket s = socket; Connection con = ServidorCentral.abrir()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String numPos = "";
            while (true) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                String msg = new String(b, StandardCharsets.UTF_8);
                if (msg.equals("255DESC")) break;
                if (msg.startsWith("010")) numPos = msg.substring(3, 7);
                byte[] r = responder(con, msg, numPos).getBytes(StandardCharsets.UTF_8);
                out.write(ByteBuffer.allocate(4 + r.length).putInt(r.length).put(r).array());
                out.flush();
            }
        } catch (EOFException e) {
            // the terminal closed without "255DESC"
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The reply text after the length header: 3-digit status, then the layout of the caller. */
    static String responder(Connection c, String msg, String numPos) throws SQLException {
        if (msg.startsWith("5071") || msg.startsWith("5072")) return fechamento(c, msg);
        switch (msg.substring(0, 3)) {
            case "010":
                return infoPule(c, Integer.parseInt(numPos));
            case "122":
            case "123":
                return gravarPule(c, msg, numPos);
            case "318":
            case "319":
                return extrato(c, msg);
            case "307":
                return "308" + zeros(periodo(c, cambista(c, msg.substring(3, 7)), LocalDate.now())[1], 8);
            case "320":
                return fechamentosDoDia(c, msg);
            case "211":
                return premiadas(c, msg);
            case "408":
                return cancelamento(c, msg);
            case "636":
                return resultadoQuina(c, msg);
            case "220":
                return repetir(c, msg);
            default:
                return "999000";
        }
    }

    /** Reply to "010": draws, terminal settings and server time, as Recebimento_Info_Pule reads them. */
    private static String infoPule(Connection c, int numPos) throws SQLException {
        StringBuilder p = new StringBuilder();
        ResultSet e = consulta(c, "SELECT TOP 24 descricao, encerra, stus, concat(dom, seg, ter, qua, qui, sex, sáb) "
                + "FROM extracao ORDER BY ordem");
        while (e.next()) {
            p.append(completar(e.getString(1), 3)).append(e.getString(2).replace(":", "")).append(e.getString(3))
                    .append(e.getString(4));
        }
        p.append(completar("", 360 - p.length())).append("0000000000000000");
        ResultSet t = Procedimentos.terminal(c, numPos);
        t.next();
        p.append(t.getString("status")).append("0").append(zeros(t.getInt("porta"), 4)).append(t.getInt("limiar"))
                .append(zeros(t.getInt("limite_dia"), 6)).append(t.getString("bloqueio")).append(t.getString("ip"))
                .append("000000000000000").append(t.getString("encerra_quina")).append("00000000")
                .append(LocalDateTime.now().format(Procedimentos.HORA_DATA)).append("0")
                .append(Procedimentos.encerramentoSena(t.getString("encerra_sena")));
        return "300" + p;
    }

    /**
     * The pule ACK: "310" when a draw of a pule dated today is closed (or the date is past),
     * otherwise stored under a new ticket: "300" + the pule after its prefix + ticket (9).
     */
    private static String gravarPule(Connection c, String ack, String numPos) throws SQLException {
        int cerquilha = ack.indexOf('#');
        String codigos = ack.substring(3, cerquilha);
        LocalDate data = ServidorCentral.data(ack.substring(cerquilha + 16, cerquilha + 22));
        int l = ack.length();
        if (data.isBefore(LocalDate.now())) return "310";
        if (data.isEqual(LocalDate.now())) {
            for (int i = 0; i + 2 <= codigos.length(); i += 2) {
                ResultSet e = consulta(c, "SELECT encerra FROM extracao WHERE ncodigo = ?", codigos.substring(i, i + 2));
                if (e.next() && LocalTime.now().isAfter(LocalTime.parse(e.getString(1)))) return "310";
            }
        }
        long bilhete = Procedimentos.gravarPule(c, cambista(c, numPos), Integer.parseInt(numPos),
                Integer.parseInt(ack.substring(l - 12, l - 6)), ack.substring(l - 6), data, codigos,
                Integer.parseInt(ack.substring(l - 20, l - 12)), ack);
        return "300" + ack.substring(3) + zeros(bilhete, 9);
    }

    /**
     * Open period of a cambista up to a day: {movimento, comissao, premios} in cents, of the pules
     * and prizes no closing has counted yet.
     */
    private static int[] periodo(Connection c, int cambista, LocalDate ate) throws SQLException {
        ResultSet m = consulta(c, "SELECT COALESCE(SUM(valor), 0) FROM pules WHERE cambista = ? AND cancelada = 0 "
                + "AND fechamento IS NULL AND data <= ?", cambista, ate);
        m.next();
        ResultSet p = consulta(c, "SELECT COALESCE(SUM(premio), 0) * 100 FROM premiacao WHERE cambista = ? "
                + "AND fechamento IS NULL AND PARSEDATETIME(data, 'dd/MM/yy') <= ?", cambista, ate);
        p.next();
        ResultSet k = consulta(c, "SELECT comissao FROM cadastros WHERE codigo = ?", cambista);
        k.next();
        int movimento = m.getInt(1);
        return new int[]{movimento, movimento * k.getInt(1) / 100, p.getInt(1)};
    }

    /** Balance left by the last closing. */
    private static int devia(Connection c, int cambista) throws SQLException {
        ResultSet rs = consulta(c, "SELECT TOP 1 deve FROM fechamentos WHERE cambista = ? ORDER BY id DESC", cambista);
        return rs.next() ? rs.getInt(1) : 0;
    }

    /** One statement record (87 chars) as Extrato reads it from offset 7. */
    private static String registro(int devia, int movimento, int premios, int comissao, int enviou, int recebeu,
                                   int deve, LocalDate data) {
        int liquido = movimento - comissao;
        return zeros(devia, 8) + zeros(movimento, 8) + zeros(premios, 8) + zeros(comissao, 8) + zeros(enviou, 8)
                + zeros(liquido - premios, 8) + "00000000" + zeros(recebeu, 8) + zeros(deve, 8) + "0"
                + data.format(ServidorCentral.DDMMYY) + zeros(liquido, 8);
    }

    /** 318 current balance, 319 last closing (with nine empty expense entries). */
    private static String extrato(Connection c, String msg) throws SQLException {
        int cambista = cambista(c, msg.substring(3, 7));
        String r;
        int liquido;
        if (msg.startsWith("318")) {
            int[] p = periodo(c, cambista, LocalDate.now());
            int devia = devia(c, cambista);
            liquido = p[0] - p[1];
            r = "300" + registro(devia, p[0], p[2], p[1], 0, 0, devia + liquido - p[2], LocalDate.now());
        } else {
            ResultSet f = consulta(c, "SELECT TOP 1 * FROM fechamentos WHERE cambista = ? ORDER BY id DESC", cambista);
            if (f.next()) {
                liquido = f.getInt("movimento") - f.getInt("comissao");
                r = "300" + registro(f.getInt("devia"), f.getInt("movimento"), f.getInt("premios"), f.getInt("comissao"),
                        f.getInt("enviou"), f.getInt("recebeu"), f.getInt("deve"), f.getDate("data").toLocalDate());
            } else {
                liquido = 0;
                r = "300" + registro(0, 0, 0, 0, 0, 0, 0, LocalDate.now());
            }
        }
        r = r + "0".repeat(220 - r.length()) + zeros(liquido, 7);
        if (msg.startsWith("319")) r += "0".repeat(90);
        return r;
    }

    /** 320: the closings of a day, records joined by '#' and closed by '@'; "320" when none. */
    private static String fechamentosDoDia(Connection c, String msg) throws SQLException {
        ResultSet f = consulta(c, "SELECT * FROM fechamentos WHERE cambista = ? AND data = ? ORDER BY id",
                cambista(c, msg.substring(3, 7)), ServidorCentral.data(msg.substring(msg.length() - 6)));
        StringBuilder r = new StringBuilder();
        while (f.next()) {
            if (r.length() > 0) r.append('#');
            r.append(registro(f.getInt("devia"), f.getInt("movimento"), f.getInt("premios"), f.getInt("comissao"),
                    f.getInt("enviou"), f.getInt("recebeu"), f.getInt("deve"), f.getDate("data").toLocalDate()));
        }
        return r.length() == 0 ? "320" : "300" + r + "@";
    }

    /**
     * 5071 (up to today) / 5072 (up to yesterday): num_pos, sent "-" received (cents) "@" operator,
     * unit. Stores the closing, marks what it counted, replies "503" + the layout Fechamento reads.
     */
    private static String fechamento(Connection c, String msg) throws SQLException {
        int cambista = cambista(c, msg.substring(4, 8));
        int traco = msg.indexOf('-', 8), arroba = msg.indexOf('@', traco);
        int enviou = Integer.parseInt(msg.substring(8, traco));
        int recebeu = Integer.parseInt(msg.substring(traco + 1, arroba));
        String operador = msg.substring(arroba + 1, msg.length() - 3);
        LocalDate ate = msg.startsWith("5072") ? LocalDate.now().minusDays(1) : LocalDate.now();
        int[] p = periodo(c, cambista, ate);
        int devia = devia(c, cambista);
        int deve = devia + p[0] - p[1] - p[2] - enviou + recebeu;
        PreparedStatement ps = c.prepareStatement("INSERT INTO fechamentos (cambista, data, datahora, operador, movimento, "
                + "comissao, premios, enviou, recebeu, devia, deve) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
        Object[] v = {cambista, ate, LocalDateTime.now(), operador, p[0], p[1], p[2], enviou, recebeu, devia, deve};
        for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
        ps.executeUpdate();
        ResultSet k = ps.getGeneratedKeys();
        k.next();
        int id = k.getInt(1);
        atualizar(c, "UPDATE pules SET fechamento = ? WHERE cambista = ? AND fechamento IS NULL AND data <= ?", id, cambista, ate);
        atualizar(c, "UPDATE premiacao SET fechamento = ? WHERE cambista = ? AND fechamento IS NULL "
                + "AND PARSEDATETIME(data, 'dd/MM/yy') <= ?", id, cambista, ate);
        return "503" + ate.format(ServidorCentral.DDMMYY) + zeros(p[0], 8) + zeros(p[1], 8) + zeros(enviou, 8)
                + zeros(recebeu, 8) + zeros(devia, 8) + zeros(deve, 8);
    }

    /** 211: num_pos, space, ticket. "200" + NSU + id + prize (cents); "201" no prize; "203" unknown. */
    private static String premiadas(Connection c, String msg) throws SQLException {
        long bilhete = Long.parseLong(msg.substring(msg.indexOf(' ') + 1).trim());
        ResultSet p = consulta(c, "SELECT nsu, idpule, premio FROM premiacao WHERE id_apsto = ?", bilhete);
        if (p.next()) {
            String nsu = p.getString("nsu"), id = p.getString("idpule");
            long centavos = 0;
            do {
                centavos += p.getBigDecimal("premio").movePointRight(2).longValue();
            } while (p.next());
            return "200" + nsu + id + centavos;
        }
        return consulta(c, "SELECT 1 FROM pules WHERE bilhete = ?", bilhete).next() ? "201" : "203";
    }

    /** 408: num_pos, ticket. "400" + NSU + id; "401" already cancelled; "402" not the terminal's. */
    private static String cancelamento(Connection c, String msg) throws SQLException {
        long bilhete = Long.parseLong(msg.substring(7).trim());
        ResultSet p = consulta(c, "SELECT nsu, idpule, cancelada FROM pules WHERE bilhete = ? AND cambista = ?",
                bilhete, cambista(c, msg.substring(3, 7)));
        if (!p.next()) return "402";
        if (p.getInt("cancelada") == 1) return "401";
        atualizar(c, "UPDATE pules SET cancelada = 1 WHERE bilhete = ?", bilhete);
        return "400" + zeros(p.getInt("nsu"), 6) + p.getString("idpule");
    }

    /** 636 (Monitor_FEP): num_pos, ddMMyy. "636" + date + that day's Quina; "636000320" not drawn. */
    private static String resultadoQuina(Connection c, String msg) throws SQLException {
        String ddMMyy = msg.substring(7, 13);
        ResultSet q = consulta(c, "SELECT TOP 1 pri FROM resultados_quina WHERE data = ?",
                ddMMyy.substring(0, 2) + "/" + ddMMyy.substring(2, 4) + "/" + ddMMyy.substring(4, 6));
        return q.next() ? "636" + ddMMyy + q.getString(1) : "636000320";
    }

    /** 220 (Repetir_Aposta's socket path): tipo, num_pos, ddMMyy, ticket (9), " ", NSU, id (6), draws (18). */
    private static String repetir(Connection c, String msg) throws SQLException {
        String resto = msg.substring(msg.indexOf(' ') + 1);
        int l = resto.length();
        return Procedimentos.repetirBilhete(c, Integer.parseInt(msg.substring(3, 4)), Long.parseLong(msg.substring(14, 23)),
                cambista(c, msg.substring(4, 8)), resto.substring(0, l - 24), resto.substring(l - 24, l - 18),
                msg.substring(8, 14), resto.substring(l - 18));
    }

    /** The first cambista of a terminal (as Login picks it). */
    private static int cambista(Connection c, String numPos) throws SQLException {
        ResultSet rs = consulta(c, "SELECT TOP 1 codigo FROM cadastros WHERE npos = ? ORDER BY codigo",
                Integer.parseInt(numPos));
        return rs.next() ? rs.getInt(1) : 0;
    }

    private static void atualizar(Connection c, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) ps.setObject(i + 1, parametros[i]);
        ps.executeUpdate();
    }
}

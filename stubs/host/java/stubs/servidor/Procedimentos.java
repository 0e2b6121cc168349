// Stand-in of the central server (the bookmaker's back office): its three stored procedures, as
// Java functions registered in H2 with CREATE ALIAS (schema.sql), plus the pule bookkeeping the
// socket side shares with them.
package stubs.servidor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import static stubs.servidor.ServidorCentral.zeros;

public final class Procedimentos {

    static final DateTimeFormatter HORA_DATA = DateTimeFormatter.ofPattern("HHmmssddMMyy");
    static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("ddMMyyHHmmss");

    private Procedimentos() {
    }

    /**
     * Login: "590" unknown cambista or terminal, "550" wrong password, otherwise header, status
     * and the payload after '#' that ConexaoBase.Recebimento_Info_Inicial_Novo reads.
     */
    public static String configuracaoGenerica(Connection c, String cambista, String senha, String imei,
                                              String versao, String cardId) throws SQLException {
        int codigo;
        try {
            codigo = Integer.parseInt(cambista.trim());
        } catch (NumberFormatException e) {
            return "590";
        }
        ResultSet rs = consulta(c, "SELECT senha, npos FROM cadastros WHERE codigo = ?", codigo);
        if (!rs.next()) return "590";
        if (!rs.getString("senha").equals(senha)) return "550";
        ResultSet t = terminal(c, rs.getInt("npos"));
        if (!t.next()) return "590";
        String payload = t.getString("status") + "0" + zeros(t.getInt("porta"), 4) + t.getInt("limiar")
                + zeros(t.getInt("limite_dia"), 6) + t.getString("bloqueio") + t.getString("ip")
                + t.getString("encerra_quina") + "0" + "00" + "00000"
                + LocalDateTime.now().format(HORA_DATA) + zeros(t.getInt("num_pos"), 4)
                + completar(t.getString("senha"), 6) + t.getString("desc_acres") + t.getString("percentual")
                + encerramentoSena(t.getString("encerra_sena")) + completar(t.getString("mensagem"), 100) + "000";
        String corpo = "500#" + payload;
        return zeros(corpo.length(), 4) + corpo;
    }

    /** Day movement: "307", total, count, then per draw its 3-char code and amount (cents). */
    public static String movimentoDia(Connection c, int cambista, String ddMMyy) throws SQLException {
        Map<String, Integer> porExtracao = new LinkedHashMap<>();
        ResultSet e = consulta(c, "SELECT ncodigo FROM extracao ORDER BY ordem");
        while (e.next()) porExtracao.put(e.getString(1), 0);
        ResultSet rs = consulta(c, "SELECT extracoes, valor FROM pules WHERE cambista = ? AND data = ? AND cancelada = 0",
                cambista, ServidorCentral.data(ddMMyy));
        while (rs.next()) {
            String codigos = rs.getString("extracoes");
            int parte = rs.getInt("valor") / (codigos.length() / 2);
            for (int i = 0; i + 2 <= codigos.length(); i += 2) {
                porExtracao.merge(codigos.substring(i, i + 2), parte, Integer::sum);
            }
        }
        StringBuilder linhas = new StringBuilder();
        int total = 0, qtdd = 0;
        for (Map.Entry<String, Integer> x : porExtracao.entrySet()) {
            if (x.getValue() == 0) continue;
            ResultSet d = consulta(c, "SELECT descricao FROM extracao WHERE ncodigo = ?", x.getKey());
            linhas.append(d.next() ? completar(d.getString(1), 3) : x.getKey() + " ").append(zeros(x.getValue(), 8));
            total += x.getValue();
            qtdd++;
        }
        return "307" + zeros(total, 8) + zeros(qtdd, 2) + linhas;
    }

    /**
     * Repeat: the cambista's stored pule of that ticket on new draws and date, under the given NSU
     * and id, stored as a new pule. "236" + draws + "#000" + date-time + date + bets + total + NSU +
     * id + new ticket (9); "201" unknown ticket.
     */
    public static String repetirBilhete(Connection c, int tipo, long bilhete, int cambista, String nsu,
                                        String puleId, String ddMMyy, String extLista) throws SQLException {
        ResultSet rs = consulta(c, "SELECT texto, valor, extracoes, num_pos FROM pules WHERE bilhete = ? AND cambista = ?",
                bilhete, cambista);
        if (!rs.next()) return "201";
        String codigos = extLista.trim();
        int total = rs.getInt("valor") / (rs.getString("extracoes").length() / 2) * (codigos.length() / 2);
        String corpo = codigos + "#000" + LocalDateTime.now().format(DATA_HORA) + ddMMyy
                + apostas(rs.getString("texto")) + zeros(total, 8) + zeros(Integer.parseInt(nsu.trim()), 6) + puleId;
        long novo = gravarPule(c, cambista, rs.getInt("num_pos"), Integer.parseInt(nsu.trim()), puleId,
                ServidorCentral.data(ddMMyy), codigos, total, "122" + corpo);
        return "236" + corpo + zeros(novo, 9);
    }

    /** Stores a pule under a new ticket number and returns it. */
    static long gravarPule(Connection c, int cambista, int numPos, int nsu, String idpule, LocalDate data,
                           String codigos, int valor, String texto) throws SQLException {
        ResultSet s = consulta(c, "SELECT NEXT VALUE FOR seq_bilhete");
        s.next();
        long bilhete = s.getLong(1);
        PreparedStatement ps = c.prepareStatement("INSERT INTO pules (bilhete, cambista, num_pos, nsu, idpule, data, "
                + "datahora, extracoes, valor, texto) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        Object[] v = {bilhete, cambista, numPos, nsu, idpule, data, LocalDateTime.now(), codigos, valor, texto};
        for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
        ps.executeUpdate();
        return bilhete;
    }

    /**
     * The bets of a pule text: from the block count after the date up to the total, i.e. each
     * "@" block with its vale count and vales, in the layout DestrincharPuleImpressao reads.
     */
    static String apostas(String texto) {
        int inicio = texto.indexOf('#') + 4 + 12 + 6;
        int p = inicio;
        int blocos = Integer.parseInt(texto.substring(p, p + 2));
        p += 2;
        for (int b = 0; b < blocos; b++) {
            String id = texto.substring(p + 1, p + 3);
            p += 3 + (id.equals("43") ? 4 : id.equals("20") ? 5 : 3);
            p += 2 + Integer.parseInt(texto.substring(p, p + 2)) * 11 + 6;
            int vales = Integer.parseInt(texto.substring(p, p + 2));
            p += 2;
            for (int v = 0; v < vales; v++) {
                p += texto.substring(p, p + 2).equals("43") ? 11 : 10;
            }
        }
        return texto.substring(inicio, p);
    }

    /** The terminal's row joined with the socket address. */
    static ResultSet terminal(Connection c, int numPos) throws SQLException {
        return consulta(c, "SELECT t.*, s.ip, s.porta FROM terminais t, servidor s WHERE t.num_pos = ?", numPos);
    }

    /** "dd/MM/yyyy HH:mm:ss" of the next sena closing (today, or tomorrow once past). */
    static String encerramentoSena(String hora) {
        LocalDateTime encerra = LocalDate.now().atTime(LocalTime.parse(hora));
        if (LocalDateTime.now().isAfter(encerra)) encerra = encerra.plusDays(1);
        return encerra.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
    }

    static String completar(String s, int largura) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < largura) sb.append(' ');
        return sb.substring(0, largura);
    }

    static ResultSet consulta(Connection c, String sql, Object... parametros) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < parametros.length; i++) ps.setObject(i + 1, parametros[i]);
        return ps.executeQuery();
    }
}

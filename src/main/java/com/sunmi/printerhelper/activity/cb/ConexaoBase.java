/*
 * Sends a text message to a TCP server as a frame with a 4-byte length prefix and reads the reply.
 * Some replies are cut up at fixed character positions into static fields of DE. main connects,
 * and each time the connection times out it moves to the next of ip_1, ip_2 and ip_3 using
 * DE.tentativa_con. It then writes the message and reads until the reply is longer than a
 * threshold set by the message type. For login, novologin, pule and cancelamento it checks or
 * parses the reply, and it can run an acknowledgment exchange before sending a closing frame. The
 * SharedPreferences file "MyPref" holds the first address and port, the current server date and a
 * daily running total that goes back to zero when the server date changes.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Every method is static, and the methods share state only through fields of DE and the "MyPref"
 * preferences.
 */
public class ConexaoBase {
    /**
     * Builds a frame: a 4-byte big-endian length, then the body bytes in the platform default
     * charset. For example, "ABC" gives 00 00 00 03 41 42 43, which is 7 bytes. The length counts
     * bytes, not characters, so multi-byte characters make it larger than string.length().
     */
    private static byte[] AddByteHex(String string) {
        byte[] quadro = new byte[string.getBytes().length + 4];
        try {

            // quadro.length - 4 is the byte length of the body, so the header holds the body size
            // only and leaves out its own 4 bytes.
            byte[] cabecalho = InttoHex((quadro.length - 4));
            byte[] corpo = string.getBytes();
            System.arraycopy(cabecalho, 0, quadro, 0, cabecalho.length);
            System.arraycopy(corpo, 0, quadro, cabecalho.length, corpo.length);
        } catch (Exception e) {
        }
        // If an exception was swallowed above, the frame still has the right size but is left
        // zero-filled.
        return quadro;

    }

    /**
     * Splits i into four bytes, most significant first, using division by 2^24, 2^16 and 2^8. For
     * example, 300 gives 0, 0, 1, 44 because 300/256 = 1 and 300%256 = 44. A part from 128 to 255
     * becomes a negative Java byte, but its bit pattern is still the unsigned value.
     */
    public static byte[] InttoHex(int i) {

        byte[] byteCount = new byte[4];
        byteCount[0] = (byte) (i / 16777216);
        byteCount[1] = (byte) (((i % 16777216) / 65536));
        byteCount[2] = (byte) (((i % 65536) / 256));
        byteCount[3] = (byte) ((i % 256));
        if (byteCount[3] < 0) {
            byteCount[3] = (byte) (byteCount[3] & 0xff);
        }
        return byteCount;
    }

    /**
     * Saves the address under "ip_inicial" and the port under "porta". apply() writes in the
     * background. A null context does nothing.
     */
    public static void Ip_Inicial_Gravar(String aIpInicial, int aPortaInicial, Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPref = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("ip_inicial", aIpInicial);
            editor.putInt("porta", aPortaInicial);
            editor.apply();
        }
    }

    /**
     * Compares the stored "data_atual" with characters 6 to 12 of data_hora_server, which are the
     * day, month and year part. When they differ it stores the new date and resets
     * "saldo_atual_limite_dia" to 0. This makes the daily running total start again on each new
     * server date. Any exception, such as a missing or short data_hora_server, is swallowed and
     * nothing is written.
     */
    private static void Data_Alteracao_Conferencia(Context ctx) {
        if (ctx != null) {
        try {
            String dataPreferencias;
            SharedPreferences sharedPref = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            dataPreferencias = sharedPref.getString("data_atual", "");
            if (!dataPreferencias.equals(DE.data_hora_server.substring(6, 12))) {
                editor.putString("data_atual", DE.data_hora_server.substring(6, 12));
                editor.putInt("saldo_atual_limite_dia", 0);
                // commit() writes synchronously, so Acresce_Saldo_Limite_dia, called later on the
                // same connection, reads the reset value.
                editor.commit();
            }
        } catch (Exception e) {
        }
        }
    }

    /**
     * Adds DE.pule_total_valor to the stored daily total. For example, a stored 500 plus 250 saves
     * 750. main calls this only after the server returns status 300.
     */
    private static void Acresce_Saldo_Limite_dia(Context ctx) {
        if (ctx != null) {
            int a, b;
            SharedPreferences sharedPref = ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            a = sharedPref.getInt("saldo_atual_limite_dia", 0);
            SharedPreferences.Editor editor = sharedPref.edit();
            b = a + DE.pule_total_valor;
            editor.putInt("saldo_atual_limite_dia", b);
            editor.commit();
        }
    }

    /**
     * Interruption is caught and printed, so the method returns early without passing the
     * interrupt on.
     */
    private static void Wait(int segundos) {
        try {
            TimeUnit.SECONDS.sleep(segundos);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first tam bytes as base-256 digits, most significant first. For example, {0, 0, 1,
     * 44} with tam 4 gives 300, the reverse of InttoHex.
     */
    private static int HextoInt(byte[] bytes, int tam) {
        int rt;
        rt = 0;

        for (int i = 0; i < tam; i++) {
            rt = rt * 256 + bytes[i];
        }
        return rt;
    }


    /**
     * Parses a long reply by fixed offsets, counted after dropping its first 7 characters. It then
     * compares the server time with a closing time to set disponibilidade_sena. If any substring
     * or number parse in the fixed layout fails, it returns "erro_Recebimento_Info_Pule".
     */
    private static String Recebimento_Info_Pule(String Ret, String aTipo) {
        String RetornodaPule;
        RetornodaPule = Ret.substring(7);
        try {
            // 360 characters give 24 records of 15 characters each, stored in DE.extracoes rows 0
            // to 23. Each record is split into pieces of 3, 4, 1 and 7 characters.
            for (int i = 0, j = 0; i < (60 * 6); i = i + 15, j++) {
                String teste = RetornodaPule.substring(i, i + 15);
                DE.extracoes[j][0] = teste.substring(0, 3);
                DE.extracoes[j][1] = teste.substring(3, 7);
                DE.extracoes[j][2] = teste.substring(7, 8);
                DE.extracoes[j][3] = teste.substring(8, 15);
            }
            int y;
            String pontos7 = "";
            for (int x = (60 * 6); x < (60 * 6) + 16; x = x + 4) {
                y = x;
                String ponto7 = RetornodaPule.substring(y);
                ponto7 = "#" + ponto7.substring(0, 4);
                pontos7 = pontos7 + ponto7;
            }
            pontos7 = pontos7.substring(1);
            DE.pos_status = RetornodaPule.substring(376, 377);

            DE.porta = Integer.parseInt(RetornodaPule.substring(378, 382));
            DE.milhar_brinde_limiar = Integer.parseInt(RetornodaPule.substring(382, 383));
            // The limit is sent as one digit and scaled by 100, so '5' becomes 500.
            DE.milhar_brinde_limiar = DE.milhar_brinde_limiar * 100;
            DE.limite_dia = Integer.parseInt(RetornodaPule.substring(383, 389));
            DE.ip_1 = RetornodaPule.substring(390, 405);
            DE.ip_atual = DE.ip_1;
            DE.encerramento_quina = RetornodaPule.substring(420, 428);
            DE.data_hora_server = RetornodaPule.substring(436, 448);
            DE.setar_download = Integer.parseInt(RetornodaPule.substring(448, 449));
            // These offsets need at least 468 characters after the 7-character prefix. A shorter
            // reply throws and reaches the catch below.
            DE.encerramento_sena = RetornodaPule.substring(449, 468);

        } catch (Exception e) {
            return "erro_Recebimento_Info_Pule";
        }

        String data_hora_servidor = DE.data_hora_server;
        // data_hora_server is laid out as hhmmssddMMyy. It is rebuilt here as "20yy-MM-dd
        // hh:mm:ss" so it matches dateFormat.
        data_hora_servidor = ("20" + data_hora_servidor.substring(10, 12) + "-" + data_hora_servidor.substring(8, 10) + "-" + data_hora_servidor.substring(6, 8) + " " + data_hora_servidor.substring(0, 2) + ":" + data_hora_servidor.substring(2, 4) + ":" + data_hora_servidor.substring(4, 6));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date DataS = null;
        Date DataA = null;
        // encerramento_sena is 19 characters long and fits dd/MM/yyyy HH:mm:ss once slashes become
        // dashes. If it fails to parse, sena is marked unavailable and the method returns early,
        // before hora_retornada_server is set.
        if (aTipo.equals("login")) {
            try {
                String SenaEncerramento = DE.encerramento_sena.replace("/", "-");
                DataS = dateFormat1.parse(SenaEncerramento);
            } catch (ParseException e) {
                DE.disponibilidade_sena = false;
                return (RetornodaPule);
            }
        }
        // A pule is checked against its own validity time, DE.pule_data_validade, which is read in
        // the yyyy-MM-dd HH:mm:ss form.
        if (aTipo.equals("pule")) {
            try {
                DataS = dateFormat.parse(DE.pule_data_validade);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        try {
            DataA = dateFormat.parse(data_hora_servidor);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //(dd/mm/aa hh:mm:ss) - Editando Data p/format final.
        DE.hora_retornada_server = (DE.data_hora_server.substring(6, 8) + "/" + DE.data_hora_server.substring(8, 10) + "/" + DE.data_hora_server.substring(10, 12) + " " + DE.data_hora_server.substring(0, 2)
                + ":" + DE.data_hora_server.substring(2, 4) + ":" + DE.data_hora_server.substring(4, 6));

        // main looks for this exact text: it sends the closing frame and returns without the
        // acknowledgment exchange.
        if (aTipo.equals("pule")) {
            if (DataA.after(DataS)) {
                RetornodaPule = "Erro: Horário já encerrado.";
            }
        }

        // after() is strict, so a server time equal to the closing time still counts as available.
        if (DataA.after(DataS)) {
            DE.disponibilidade_sena = false;
        } else {
            DE.disponibilidade_sena = true;
        }


        return (RetornodaPule);
    }

    /**
     * Parses the novologin reply after dropping its first 7 characters. The record used is the
     * text after the first '#'. There is no try block here, so a reply shorter than these offsets
     * makes substring throw out of main.
     */
    public static void Recebimento_Info_Inicial_Novo(String Ret, Context ctx) {
        String RetornodaPule;
        RetornodaPule = Ret.substring(4);
        RetornodaPule = RetornodaPule.substring(3);
        // With no '#', the record is taken to start 17 characters before the first '.', and a '#'
        // is added in front so the split below still works. For example, a '.' at index 30 keeps
        // the text from index 13 onward.
        if (!RetornodaPule.contains("#")) {
            String posWingOpne = RetornodaPule.substring(RetornodaPule.indexOf(".") - 17);
            RetornodaPule = "#" + posWingOpne;
        }
        // Only the part between the first and second '#' is kept, and any later parts are dropped.
        String[] splitVariables = RetornodaPule.split("#");
        String variavel = splitVariables[0];
        RetornodaPule = splitVariables[1];
        DE.pos_status = RetornodaPule.substring(0, 1);
        DE.porta = Integer.valueOf(RetornodaPule.substring(2, 6));

        DE.milhar_brinde_limiar = Integer.valueOf(RetornodaPule.substring(6, 7));
        // As in Recebimento_Info_Pule, the single digit is scaled by 100.
        DE.milhar_brinde_limiar = DE.milhar_brinde_limiar * 100;
        DE.limite_dia = Integer.valueOf(RetornodaPule.substring(7, 13));
        DE.pos_bloqueio_geral = RetornodaPule.substring(13, 14);

        DE.ip_1 = RetornodaPule.substring(14, 29);
        DE.ip_atual = DE.ip_1;
        DE.encerramento_quina = RetornodaPule.substring(29, 37);
        DE.pos_desc_acres_ud2 = RetornodaPule.substring(37, 38);
        DE.pos_percentual_ud2 = RetornodaPule.substring(38, 40);

        // Offsets 40 to 45 are skipped. The 12 characters from 45 have the same hhmmssddMMyy
        // layout as in Recebimento_Info_Pule.
        DE.data_hora_server = RetornodaPule.substring(45, 57);
        // With the 4-digit terminal number, every field after offset 57 sits one position earlier
        // than in the 5-digit branch. For example, pos_senha starts at 61 here and at 62 there.
        if (!DE.pos_cinco_digitos) {
            DE.num_pos = RetornodaPule.substring(57, 61);
            DE.pos_senha = RetornodaPule.substring(61, 67);
            DE.pos_desc_acres = RetornodaPule.substring(67, 68);
            DE.pos_percentual = RetornodaPule.substring(68, 70);
            DE.pos_desc_acres_ud1 = DE.pos_desc_acres;
            DE.pos_percentual_ud1 = DE.pos_percentual;

            DE.encerramento_sena = RetornodaPule.substring(70, 89);
            // This is the last 8 characters of encerramento_sena, the HH:mm:ss part of its
            // 19-character date-time.
            DE.encerramento_superfacil = RetornodaPule.substring(81, 89);
            DE.pos_msg = RetornodaPule.substring(89, 189);
            DE.pos_und_1_cod = RetornodaPule.substring(189, 192);
            // The code "000" means there are no units, so the unit names and the second code are
            // set to empty strings.
            if (!DE.pos_und_1_cod.equals("000")) {
                DE.pos_und_1_nome = RetornodaPule.substring(192, 209);
                DE.pos_und_2_cod = RetornodaPule.substring(209, 212);
                // The second unit's name is everything left in the record, so its length is not
                // fixed.
                DE.pos_und_2_nome = RetornodaPule.substring(212);
            } else {
                DE.pos_und_1_nome = "";
                DE.pos_und_2_cod = "";
                DE.pos_und_2_nome = "";
            }

        } else {
            DE.num_pos = RetornodaPule.substring(57, 62);
            DE.pos_senha = RetornodaPule.substring(62, 68);
            DE.pos_desc_acres = RetornodaPule.substring(68, 69);
            DE.pos_percentual = RetornodaPule.substring(69, 71);
            DE.pos_desc_acres_ud1 = DE.pos_desc_acres;
            DE.pos_percentual_ud1 = DE.pos_percentual;

            DE.encerramento_sena = RetornodaPule.substring(71, 90);
            DE.encerramento_superfacil = RetornodaPule.substring(82, 90);
            DE.pos_msg = RetornodaPule.substring(90, 190);
            DE.pos_und_1_cod = RetornodaPule.substring(190, 193);
            if (!DE.pos_und_1_cod.equals("000")) {
                DE.pos_und_1_nome = RetornodaPule.substring(193, 210);
                DE.pos_und_2_cod = RetornodaPule.substring(210, 213);
                DE.pos_und_2_nome = RetornodaPule.substring(213);
            } else {
                DE.pos_und_1_nome = "";
                DE.pos_und_2_cod = "";
                DE.pos_und_2_nome = "";
            }
        }



        // Saves the parsed address and port in the preferences.
        Ip_Inicial_Gravar(DE.ip_1, DE.porta, ctx);

        String data_hora_servidor = DE.data_hora_server;
        data_hora_servidor = ("20" + data_hora_servidor.substring(10, 12) + "-" + data_hora_servidor.substring(8, 10) + "-" + data_hora_servidor.substring(6, 8) + " " + data_hora_servidor.substring(0, 2) + ":" + data_hora_servidor.substring(2, 4) + ":" + data_hora_servidor.substring(4, 6));

        Date DataS = null; //sena horario
        Date DataA = null; //agora
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Both dates are parsed in one try block, so a bad server time also marks sena as
        // unavailable.
        try {
            String SenaEncerramento = DE.encerramento_sena.replace("/", "-");
            DataS = dateFormat1.parse(SenaEncerramento);
            DataA = dateFormat.parse(data_hora_servidor);
        } catch (ParseException e) {
            DE.disponibilidade_sena = false;
            return;
        }
        if (DataA.after(DataS)) {
            DE.disponibilidade_sena = false;
        } else {
            DE.disponibilidade_sena = true;
        }

    }

    /**
     * Returns either the server's reply, possibly rewritten into a message, or a status string. On
     * a connect timeout it returns a progress string, so the caller is expected to call again to
     * try the next address.
     */
    public static String main(String aMensagem, String aMensagemAck, String aMensagemtipo, Context ctx) throws IOException {
        Socket connection = new Socket(); //a conexão
        final byte[] Mensagem = AddByteHex(aMensagem);
        final byte[] MensageAck = AddByteHex("255DESC");
        byte[] buffer = new byte[4096];
        String respostaServer = null;
        DataOutputStream out;
        BufferedReader in;
        InputStream inputStream;
        int i = 0;
        // For 5-digit terminals a fixed host and port replace the current target before each
        // connection.
        if (DE.pos_cinco_digitos) {
            DE.ip_atual = "203.0.113.222";
            DE.porta = 3085;
        }
        try {
            // The connect timeout is 7000 ms. Only a timeout is caught here. Other IOExceptions,
            // such as a refused connection, go to the caller.
            connection.connect(new InetSocketAddress(DE.ip_atual, DE.porta), 7000);
        } catch (SocketTimeoutException e) {
            // The counter walks the three addresses. At 1 it switches to ip_2 and returns "Conexão
            // 2/3". At 2 it switches to ip_3 and returns "Conexão 3/3". At 3 it goes back to ip_1
            // and returns "erro_server_3_off".
            if (DE.tentativa_con == 1) {
                DE.tentativa_con = 2;
                DE.ip_atual = DE.ip_2;
                return "Conexão" + " " + "2/3";
            }
            if (DE.tentativa_con == 2) {
                DE.tentativa_con = 3;
                DE.ip_atual = DE.ip_3;
                return "Conexão" + " " + "3/3";
            }
            if (DE.tentativa_con > 2) {
                DE.tentativa_con = 1;
                DE.ip_atual = DE.ip_1;
                return "erro_server_3_off";
            }
        }
        // A successful connect resets the attempt counter, except for "cotadas".
        if (!(aMensagemtipo.equals("cotadas"))) {
            DE.tentativa_con = 1;
        }
        inputStream = connection.getInputStream();
        in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        out = new DataOutputStream(connection.getOutputStream());

        // An empty message sends nothing and skips the first read.
        if (!aMensagem.equals("")) {
            out.write(Mensagem);
            out.flush();

            // Reading stops at the first chunk longer than i characters. For example, login needs
            // more than 10. An unknown type leaves i at 0, so any non-empty chunk is enough.
            switch (aMensagemtipo) {
                case "cancelamento":
                case "extrato":
                case "premiadas":
                case "cotadas":
                    i = 6;
                    break;
                case "resultado":
                    i = 9;
                    break;
                case "login":
                    i = 10;
                    break;
                case "novologin":
                    i = 200;
                    break;
                case "pule":
                    i = 300;
                    break;

            }
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                // Each read replaces the earlier text instead of adding to it, so only the last
                // chunk is kept. For example, an 8-character chunk followed by a 30-character one
                // keeps the 30-character chunk for login.
                respostaServer = new String(buffer, 0, read);
                if (respostaServer.length() > i) {
                    break;
                }
            }
            // A null reply means the stream ended before any data arrived.
            if (respostaServer == null || respostaServer.length() < 2) {
                return "erro_term_sem_reg";
            }
        }

        // Only these four types are checked here. All others go straight to the acknowledgment
        // stage.
        switch (aMensagemtipo) {
            case "cancelamento":
            case "novologin":
            case "pule":
            case "login":
                switch (aMensagemtipo) {
                    case "novologin":
                        // Replies of 5 characters or fewer return "Erro_Term_Nao_Reg" at once.
                        // Replies of 6 to 9 characters are matched to an error message by the code
                        // they contain. Only replies longer than 9 characters are parsed.
                        if (respostaServer.length() > 5) {
                            if (respostaServer.length() > 9) {
                                Recebimento_Info_Inicial_Novo(respostaServer, ctx);
                                Data_Alteracao_Conferencia(ctx);
                            } else if (respostaServer.contains("560")) { //erro de versão.
                                respostaServer = "Erro: versão defasada.";
                            } else if (respostaServer.contains("580")) {
                                respostaServer = "Erro: terminal não encontrado em 'cidades'.";
                            } else if (respostaServer.contains("590")) {
                                respostaServer = "Erro: não há cambista cadastrado.";
                            } else {
                                respostaServer = "Erro de recepção.";
                            }
                        } else {
                            return "Erro_Term_Nao_Reg";
                        }
                        break;
                    case "pule":
                        if (respostaServer.length() > 9) {
                            // The parse result replaces the reply, so it can become the "Horário
                            // já encerrado" text or the parse error string.
                            respostaServer = Recebimento_Info_Pule(respostaServer, "pule");
                            Data_Alteracao_Conferencia(ctx);
                        } else {
                            respostaServer = "Erro de recepção.";
                        }
                        break;
                    case "login":
                        // Exactly 4 characters means the terminal is not registered, and 5 to 9
                        // characters is a reception error. Longer replies stay as they are and are
                        // parsed during the acknowledgment loop.
                        if (respostaServer.length() != 4) {
                            if (respostaServer.length() > 9) {
                            } else {
                                respostaServer = "Erro de recepção.";
                            }
                        } else {
                            return "Erro_Term_Nao_Reg";
                        }
                        break;
                    case "cancelamento":
                        // Seven or more characters are accepted unchanged.
                        if (respostaServer.length() > 6) {
                        } else {
                            respostaServer = "Erro de recepção.";
                        }
                        break;
                }
                break;
        }

        if ("Erro: Horário já encerrado.".equals(respostaServer)) {
            out.write(MensageAck); //confirmação modo ACK off.
            out.flush();
            in.close(); //Fecha a conexão.
            return respostaServer;
        }

        i = 0;
        if (!aMensagemAck.equals("")) {
            // "DataHoraServ" is replaced by the server date followed by the time, ddMMyyhhmmss,
            // taken from data_hora_server. An earlier parse must already have set that field.
            out.write(AddByteHex(aMensagemAck.replace("DataHoraServ", DE.data_hora_server.substring(6, 12) + DE.data_hora_server.substring(0, 6)))); //confirmação modo ACK ON.
            out.flush();
            while (true) {
                i = inputStream.read(buffer);

                if (i == -1) {
                    break;
                }
                respostaServer = new String(buffer, 0, i);
                String StatusPule = respostaServer;
                // For a pule the status is characters 4 to 7 of the reply. A reply of 5 characters
                // or fewer is used whole.
                if (aMensagemtipo.equals("pule")) {
                    StatusPule = "erro_Recebimento_Info_Pule";
                    try {
                        if (respostaServer.length() > 5) {
                            StatusPule = respostaServer.substring(4, 7);
                        } else {
                            StatusPule = respostaServer;
                        }
                    } catch (Exception e) {
                        respostaServer = StatusPule;
                        break;
                    }
                }
                //info da pule.
                if (aMensagemtipo.equals("pule")) {
                    // Statuses are checked with contains in this order, so in a short whole reply
                    // that holds more than one code, the earliest code in this list wins. For
                    // example, "3600" matches 360 before 300.
                    if (StatusPule.contains("320")) {
                        respostaServer = "Erro: Não foi possível gravar" + " " + "a pule.";
                        break;
                    }
                    if (StatusPule.contains("360")) {
                        respostaServer = "Erro: Limite de crédito atingido.";
                        break;
                    }
                    if (StatusPule.contains("390")) {
                        respostaServer = "Temporariamente indisponível.";
                        break;
                    }
                    if (StatusPule.contains("370")) {
                        respostaServer = "Erro: Data da pule é inválida.";
                        break;
                    }
                    if (StatusPule.contains("300")) { //pule aceita pelo server
                        respostaServer = "Pule gravada com sucesso." + respostaServer;
                        // Only an accepted pule (300) adds its value to the stored daily total.
                        Acresce_Saldo_Limite_dia(ctx);
                        break;
                    }
                    if (StatusPule.contains("310")) { //pule negada pelo server - horario exedido.
                        respostaServer = "Erro: Horário encerrado." + respostaServer;
                        break;
                    }
                }//fim tratamento específico
                //info iniciais.
                if (aMensagemtipo.equals("login")) {
                    // For login, the first chunk longer than 10 characters is parsed and ends the
                    // loop. Shorter chunks keep the loop reading.
                    if (respostaServer.length() > 10) {
                        respostaServer = Recebimento_Info_Pule(respostaServer, "login");
                        break;
                    }
                }
                // for a pule the last status code is what gets returned
                respostaServer = StatusPule;
            }
        }
        // The closing frame is sent whether or not an acknowledgment message was given.
        out.write(MensageAck); //confirmação modo ACK off.
        out.flush();

        in.close(); //Fecha a conexão.
        connection.close();
        // Apart from "cotadas", the next call starts again from ip_1 even if this call ended up
        // connecting to ip_2 or ip_3.
        if (!(aMensagemtipo.equals("cotadas"))) {
            DE.ip_atual = DE.ip_1;
        }
        return respostaServer;
    }
}

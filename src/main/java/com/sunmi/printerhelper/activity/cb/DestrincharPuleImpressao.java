/*
 * Parses a fixed-width bet receipt string into printable text. Destrinchar checks a
 * three-character prefix, skips a header, reads a twelve-digit timestamp, a six-character field
 * and a two-digit bet count, then calls MontaApostas once per bet. All parsing state is static:
 * cont is one read cursor that every step advances, and pule_processada collects the output, so
 * Destrinchar resets both first and each MontaApostas call must start where the previous one
 * stopped. MontaApostas labels each bet through Aposta_Nome and Colocacao_Nome, unpacks its
 * 11-character number fields and appends values formatted by FormataValor. An exception while
 * reading a bet yields "falha_leitura", and an unknown prefix yields "erro".
 */
package com.sunmi.printerhelper.activity.cb;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, so it is used without an instance and every caller shares the same
 * parse state.
 */
public class DestrincharPuleImpressao {
    /**
     * Receives the header timestamp as six two-digit groups joined by "/", " " and ":".
     */
    private static String hora_serv;
    /**
     * Read cursor into the raw string. Destrinchar and MontaApostas both read at cont and advance
     * it by the width of each field they consume, so the order of the reads fixes the layout they
     * expect.
     */
    private static int cont = 0;
    /**
     * Set when a bet fails to parse. Destrinchar resets it at the start of each parse.
     */
    private static boolean falha_leitura = false;
    /**
     * Output text built up across all MontaApostas calls of one parse and returned by Destrinchar.
     */
    private static String pule_processada = "";



    /**
     * Returns the printable text, or "erro" for an unrecognised prefix, or "falha_leitura" if any
     * bet throws. Exceptions from reading the header fields and the trailer digits are not caught
     * here and reach the caller, as does a string shorter than three characters.
     */
    public static String Destrinchar(String dados_brutos) {

        // These fields are static and carry over from the last call, so they must be reset before
        // each parse.
        pule_processada = "";
        cont = 0;
        falha_leitura = false;
        // Start of the 22-character tail of the string. The trailer digits and the "@" check in
        // MontaApostas are both measured from it.
        int pos_final_cod_operador = 0;

        String ano_aposta = dados_brutos.substring(0, 3);

        // Example: a 200-character string gives 178, so the eight digits passed to DefineTotalImp
        // are characters 180 to 187.
        pos_final_cod_operador = dados_brutos.length() - 22;



        // cont is still 0 here, so each substring is the same three characters as ano_aposta.
        // Prefixes 237, 113 and 115 always skip a fixed 78-character header.
        if (!dados_brutos.substring(cont, 3).equals("237") && !dados_brutos.substring(cont, 3).equals("113") && !dados_brutos.substring(cont, 3).equals("115")) {
            // These six prefixes are also accepted. Any other prefix ends the parse with "erro"
            // before anything else is read.
            if (ano_aposta.equals("236") || ano_aposta.equals("120") || ano_aposta.equals("121")
                    || ano_aposta.equals("122") || ano_aposta.equals("123") || ano_aposta.equals("200")) {
                if (dados_brutos.contains("#")) {
                    String[] dados_vr_aposta = dados_brutos.split("#");
                    // The header ends at the first "#" plus four more characters. Example: 70
                    // characters before the "#" puts cont at 74, which skips the "#" and the three
                    // characters after it.
                    cont = cont + dados_vr_aposta[0].length() + 4;
                } else {
                    // With no "#", these prefixes fall back to the same fixed 78-character header.
                    cont = cont + 78;
                }
            } else {
                return "erro";
            }
        } else {
            cont = cont + 78;
        }


        // Integer.valueOf throws NumberFormatException if these eight characters are not all
        // digits. This runs outside the try block, so such an exception reaches the caller.
        DefineTotalImp(Integer.valueOf(dados_brutos.substring(pos_final_cod_operador + 2, pos_final_cod_operador + 10)));

        // The twelve characters just after the header hold the timestamp that hora_serv formats
        // below.
        String data_hora = dados_brutos.substring(cont, cont + 12);
        cont = cont + 12;

        // Six characters that only move the cursor forward.
        String cod_terminal = dados_brutos.substring(cont, cont + 6);
        cont = cont + 6;

        // Number of bets. It sets how many times the loop below runs, and 0 returns an empty
        // string.
        int qtd_apostas = Integer.valueOf(dados_brutos.substring(cont, cont + 2));
        cont = cont + 2;


        // Example: "240115093000" becomes "24/01/15 09:30:00".
        hora_serv = data_hora.substring(0, 2) + "/" + data_hora.substring(2, 4) + "/" + data_hora.substring(4, 6) + " " + data_hora.substring(6, 8) + ":" + data_hora.substring(8, 10) + ":" + data_hora.substring(10, 12);

        // Each iteration depends on cont being left at the end of the previous bet, so the bets
        // must be read strictly in order.
        for (int i_aposta = 0; i_aposta < qtd_apostas; i_aposta++) {
            try {
                MontaApostas(dados_brutos, pos_final_cod_operador);
            } catch (Exception e) {
                // The first failure of each parse returns "falha_leitura".
                if (!falha_leitura) {
                    falha_leitura = true;
                    return "falha_leitura";
                }
            }
        }
        // All bets parsed, so the text built from every bet is returned.
        return pule_processada;
    }

    /**
     * Reads one bet starting at cont and leaves cont just past it. The layout is: one skipped
     * character and a two-digit type, a placement code, a two-digit count, that many 11-character
     * number fields, a six-digit value in cents, then either an "@" marker or a list of extra
     * value records.
     */
    private static void MontaApostas(String dados, int pos_final_cod_op) {
        int soma_vr_aposta = 0;
        String[] mtx_bilhete;
        String relacao_aposta = "";

        // The character at cont is skipped and the next two are the type. Example: "X07" gives
        // type 7, and cont moves past all three.
        int tipo_aposta = Integer.valueOf(dados.substring(cont + 1, cont + 1 + 2));
        cont = cont + 3;



        VerificaSeLonga(tipo_aposta);

        VerificaSeSepara(tipo_aposta);



        // The length chosen here decides which branch Colocacao_Nome takes: five characters for
        // type 20, four for type 43, three otherwise.
        String colocacao_aposta = "";
        // colocação da aposta: 4 posições no tipo 43, 5 no tipo 20, 3 nos demais
        if (tipo_aposta == 43) {
            colocacao_aposta = dados.substring(cont, cont + 4);
            cont = cont + 4;
        } else if (tipo_aposta == 20) {
            colocacao_aposta = dados.substring(cont, cont + 5);
            cont = cont + 5;
        } else {
            colocacao_aposta = dados.substring(cont, cont + 3);
            cont = cont + 3;
        }
        // Two-digit count of number fields. It is also the divisor for every "Cada" value printed
        // for this bet.
        int qtd_numeros = Integer.valueOf(dados.substring(cont, cont + 2));
        cont = cont + 2;

        // Reads ahead past all number fields without moving cont. Example: 3 fields put the six
        // value digits at cont + 33 to cont + 38.
        soma_vr_aposta = Integer.valueOf(dados.substring(cont + (qtd_numeros * 11), cont + (qtd_numeros * 11) + 6));

        // Heading line for the bet: a separator, the type name and the placement label.
        pule_processada = pule_processada + DE.imp_separador_menos + Aposta_Nome(tipo_aposta) + " " + Colocacao_Nome(colocacao_aposta, tipo_aposta) + "\n";


        // Steps through the number fields 11 characters at a time, and cont advances with them at
        // the end of each pass.
        for (int i = 0; i < qtd_numeros * 11; i = i + 11) {

            // The 11th character of a field gives how many of its first ten characters form the
            // number, right-aligned. A 0 here means all ten.
            int qtd = Integer.valueOf(dados.substring(cont + 10, cont + 10 + 1));

            if (qtd == 0) {
                qtd = 10;
            }

            // Example: "0000001234" followed by "4" gives qtd 4 and the substring from 6 to 10,
            // which is "1234".
            String numero = dados.substring(cont + (10 - qtd), cont + (10 - qtd) + qtd);


            // For these types the number is shown as two-digit groups joined by "-".
            if (tipo_aposta == 6 || tipo_aposta == 7 || tipo_aposta == 9 || tipo_aposta == 10 ||
                    tipo_aposta == 14 || tipo_aposta == 18 || tipo_aposta == 19 || tipo_aposta == 24
                    || tipo_aposta == 29 || tipo_aposta == 33 || tipo_aposta == 34 || tipo_aposta == 35
                    || tipo_aposta == 36 || tipo_aposta == 37 || tipo_aposta == 38 || tipo_aposta == 39
                    || tipo_aposta == 40 || tipo_aposta == 41 || tipo_aposta == 42 || tipo_aposta == 43
                    || tipo_aposta == 47 || tipo_aposta == 48 || tipo_aposta == 49 || tipo_aposta == 50
                    || tipo_aposta == 51 || tipo_aposta == 52 || tipo_aposta == 53 || tipo_aposta == 57
                    || tipo_aposta == 58 || tipo_aposta == 59 || tipo_aposta == 60 || tipo_aposta == 61
                    || tipo_aposta == 62 || tipo_aposta == 63 || tipo_aposta == 64 || tipo_aposta == 65
                    || tipo_aposta == 66 || tipo_aposta == 67 || tipo_aposta == 68 || tipo_aposta == 70
                    || tipo_aposta == 71 || tipo_aposta == 72 || tipo_aposta == 73 || tipo_aposta == 74
                    || tipo_aposta == 75 || tipo_aposta == 76 || tipo_aposta == 77 || tipo_aposta == 78
                    || tipo_aposta == 79 || tipo_aposta == 80 || tipo_aposta == 81 || tipo_aposta == 82
                    || tipo_aposta == 83 || tipo_aposta == 86 || tipo_aposta == 87 || tipo_aposta == 88
                    || tipo_aposta == 89 || tipo_aposta == 92 || tipo_aposta == 93 || tipo_aposta == 94
                    || tipo_aposta == 95 || tipo_aposta == 96 || tipo_aposta == 97 || tipo_aposta == 98) {
                String numero_bilhete = "";
                // Example: "1234" becomes "12-34-" and the last dash is trimmed below. A number
                // with an odd length makes the last substring run past the end and throw, which
                // Destrinchar turns into "falha_leitura".
                for (int pos = 0; pos < numero.length(); pos = pos + 2) {
                    numero_bilhete = numero_bilhete + numero.substring(pos, pos + 2) + "-";
                }
                numero = numero_bilhete.substring(0, numero_bilhete.length() - 1);
            }


            // "¬" separates the entries so they can be split apart again below.
            relacao_aposta = relacao_aposta + numero + "¬";
            cont = cont + 11;
        }

        // Drops the trailing "¬" before splitting. With qtd_numeros 0 the list is empty and
        // substring(0, -1) throws, which the caller catches.
        mtx_bilhete = relacao_aposta.substring(0, relacao_aposta.length() - 1).split("¬");

        pule_processada = pule_processada + DE.NovaQuebraInteligente(mtx_bilhete, tipo_aposta);



        if (tipo_aposta != 44) {
            // Per-entry value is the line's total in cents divided by qtd_numeros, with integer
            // division. Example: 1000 over 3 entries gives 333, printed as 3.33. Type 44 prints no
            // such line.
            pule_processada = pule_processada + "\n" + DE.JustificarLinha32("Cada: " + FormataValor(soma_vr_aposta / qtd_numeros));
        }



        // Skips the six-digit value read earlier, so cont now points at what follows the bet.
        cont = cont + 6;
        // An "@" in the next three characters, before the tail that starts at pos_final_cod_op,
        // ends the bet with no extra value records, skipping two characters. Otherwise the next
        // two characters are read as a record count.
        if (dados.substring(cont, cont + 3).contains("@")) {
            if (cont < pos_final_cod_op) {
                cont = cont + 2;
                return;
            }

        }

        // Two-digit number of extra value records. The loop runs once per record because
        // cont_valores grows by 10 against a limit of ten times this count.
        int qtd_vr_aposta = Integer.valueOf(dados.substring(cont, cont + 2));
        int cont_valores = 0;
        String aposta_vr_selecionada;
        String colocacao_vr_selecionada;
        int n_vezes = qtd_vr_aposta * 10;
        String obs = "";
        while (cont_valores < n_vezes) {
            // Offsets are taken from cont plus 2 because the count occupies the first two
            // characters. Each record is a two-digit type, a placement code and a six-digit value
            // in cents.
            aposta_vr_selecionada = dados.substring(cont + 2, cont + 2 + 2);
            // A type-43 record has a three-character placement, so its value sits one place later
            // and cont moves one extra step. That record then takes 11 characters instead of 10.
            if (aposta_vr_selecionada.equals("43")) {
                colocacao_vr_selecionada = dados.substring(cont + 4, cont + 4 + 3);
                soma_vr_aposta = Integer.valueOf(dados.substring(cont + 6 + 1, cont + 6 + 6 + 1));
                cont++;
            } else {
                colocacao_vr_selecionada = dados.substring(cont + 4, cont + 4 + 2);
                soma_vr_aposta = Integer.valueOf(dados.substring(cont + 6, cont + 6 + 6));

            }


            // Each record adds a "Vale" block. Its value is divided by the qtd_numeros of the main
            // bet, not by anything in the record. Example: 000600 over 3 entries gives 200, shown
            // as "R$ 2.00".
            obs = "\n" +
                    "\nVale " + Aposta_Nome(Integer.parseInt(aposta_vr_selecionada)) + " "
                    + Colocacao_Nome(colocacao_vr_selecionada, Integer.parseInt(aposta_vr_selecionada)) + "\n" +
                    DE.JustificarLinha32("Cada: " + FormataValor(soma_vr_aposta / qtd_numeros));

            pule_processada = pule_processada + obs;
            // Moves to the next record. The offsets start 2 past cont, so after the last record
            // cont is 2 short of its end.
            cont = cont + 10;
            cont_valores = cont_valores + 10;

        }

        // Covers the two characters still left over, so cont ends right after the last value
        // record.
        cont = cont + 2;


    }

    /**
     * Returns whether the type is in the list. The loop bound must equal the array length: a
     * larger bound throws and a smaller one drops entries.
     */
    private static boolean VerificaSeLonga(int tipo_aposta) {
        int[] numeros = {14, 21, 29, 35, 36, 51, 52, 53, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 70, 71, 72, 73, 74, 75,
                76, 77, 78, 79, 80, 81, 82, 83, 92, 93, 94, 95, 96, 97, 98};
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 41; i++) {
            list.add(numeros[i]);
        }

        if (list.contains(tipo_aposta)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns whether the type is in the list. The same loop-bound rule applies, here with 29
     * entries.
     */
    private static boolean VerificaSeSepara(int tipo_aposta) {
        int[] numeros = {6, 7, 29, 33, 34, 35, 36, 37, 38, 39, 40, 41, 9, 10, 14, 18, 19, 24, 42, 43, 47, 48, 49, 50, 53, 86, 87, 88, 89};
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 29; i++) {
            list.add(numeros[i]);
        }

        if (list.contains(tipo_aposta)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a placement code into a label. The code is read by length: five characters for type
     * 20, four for type 43, and three or two from value records. Types in the list below get an
     * empty label.
     */
    private static String Colocacao_Nome(String colocacao, int tipo_aposta) {
        int[] numeros = {14, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 45, 46, 47, 53, 56, 57, 58, 59, 60, 61, 62, 63, 64,
                65, 66, 67, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 92, 93, 94, 95, 96, 97, 98};
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 50; i++) {
            list.add(numeros[i]);
        }

        if (list.contains(tipo_aposta)) {
            return "";
        }

        int tamanho_colocacao = colocacao.length();
        String colocacao_nome = "";

        // Example: "01040" gives "01/04", a fifth character "M" gives "1/1 E 1/5", and a leading
        // "00" repeats the second pair, so "00050" gives "05/05".
        if (tamanho_colocacao == 5) {
            colocacao_nome = colocacao.substring(0, 2) + "/" + colocacao.substring(2, 4);
            if (colocacao.substring(4, 5).equals("M")) {
                colocacao_nome = "1/1 E 1/5";
            }
            if (colocacao.substring(0, 2).equals("00")) {
                colocacao_nome = colocacao.substring(2, 4) + "/" + colocacao.substring(2, 4);
            }

        }
        // Example: "1234" gives "1 E 2 E 3", and the fourth character is not used.
        if (tamanho_colocacao == 4) {
            colocacao_nome = colocacao.substring(0, 1) + " E " + colocacao.substring(1, 2) + " E " + colocacao.substring(2, 3);
        }

        // The third character picks the format. Later type checks in this branch can overwrite
        // what the separator chose.
        if (tamanho_colocacao == 3) {
            String separador = colocacao.substring(2, 3);
            if (separador.equals("/")) {
                // A first digit of 0, or one that equals the second, names a single prize.
                // Example: "05/" gives "5o Premio" and "15/" gives "1/5".
                if (colocacao.substring(0, 1).equals("0") || colocacao.substring(0, 1).equals(colocacao.substring(1, 2))) {
                    colocacao_nome = colocacao.substring(1, 2) + "o Premio";
                } else {
                    colocacao_nome = colocacao.substring(0, 1) + "/" + colocacao.substring(1, 2);
                }
                // For types 48 to 52, a second digit of 1 or 5 replaces the label with a fixed
                // code.
                if (tipo_aposta >= 48 && tipo_aposta <= 52) {
                    if (colocacao.substring(1, 2).equals("1")) {
                        colocacao_nome = "RP";
                    }
                    if (colocacao.substring(1, 2).equals("5")) {
                        colocacao_nome = "RGDM";
                    }
                }
            }
            if (separador.equals("M")) {
                colocacao_nome = "1/1 E 1/5";
                if (tipo_aposta == 28) {
                    colocacao_nome = "1/1 E 1/4";
                }
                if (tipo_aposta >= 48 && tipo_aposta <= 52) {
                    colocacao_nome = "RP/RGDM";
                }
            }
            if (separador.equals("E")) {
                colocacao_nome = colocacao.substring(0, 1) + " E " + colocacao.substring(1, 2);
            }
            // "T" only sets a label for types 6, 86, 7 and 87. Other types keep an empty label
            // here.
            if (separador.equals("T")) {
                if (tipo_aposta == 6 || tipo_aposta == 86) {
                    colocacao_nome = "1a2-2a3-3a4-4a5";
                }
                if (tipo_aposta == 7 || tipo_aposta == 87) {
                    colocacao_nome = "1a3-2a4-3a5";
                }
            }
            // Value records of type 43 carry a three-character code, and this turns it into the
            // three-part form. Example: "123" gives "1 E 2 E 3".
            if (tipo_aposta == 43) {
                colocacao_nome = colocacao.substring(0, 1) + " E " + colocacao.substring(1, 2) + " E " + colocacao.substring(2, 3);
            }


            // Checked after the separator, so "11" with types 6 or 86 always ends as "1/2",
            // whatever the third character set.
            if ((tipo_aposta == 6 || tipo_aposta == 86) && colocacao.substring(0, 1).equals("1") && colocacao.substring(1, 2).equals("1")) {
                colocacao_nome = "1/2";
            }
            if ((tipo_aposta == 7 || tipo_aposta == 87) && colocacao.substring(0, 1).equals("1") && colocacao.substring(1, 2).equals("1")) {
                colocacao_nome = "1/3";
            }

            // Applies only while DE.aposta_especial_selecionada equals "Super Sete".
            if (tipo_aposta == 9 && DE.aposta_especial_selecionada.equals("Super Sete")) {
                if (colocacao.substring(0, 1).equals("1") && colocacao.substring(1, 2).equals("1")) {
                    colocacao_nome = "1/2";
                }
            }

            if (tipo_aposta == 10 && DE.aposta_especial_selecionada.equals("Super Sete")) {
                if (colocacao.substring(0, 1).equals("1") && colocacao.substring(1, 2).equals("1")) {
                    colocacao_nome = "1/3";
                }
            }

            // Type 29 shows one digit when both match and " 3/4/5" otherwise. Example: "33/" gives
            // " 3".
            if (tipo_aposta == 29) {
                String lot_sep = colocacao.substring(0, 1);
                if (lot_sep.equals(colocacao.substring(1, 2))) {
                    colocacao_nome = " " + lot_sep;
                } else {
                    colocacao_nome = " 3/4/5";
                }
            }

        }

        // Two-character codes come from value records. "M", "E" and "T" in the second place return
        // at once and skip the 0-to-10 step at the end.
        if (tamanho_colocacao == 2) {
            String caractere_1 = colocacao.substring(0, 1);
            String caractere_2 = colocacao.substring(1, 2);

            if (caractere_2.equals("M")) {
                colocacao_nome = "1/1 E 1/5";
                if (tipo_aposta == 28) {
                    colocacao_nome = "1/1 E 1/4";
                }
                return colocacao_nome;
            }
            if (caractere_2.equals("E")) {
                colocacao_nome = colocacao.substring(0, 1) + " E " + colocacao.substring(1, 2) + "";
                return colocacao_nome;
            }
            if (caractere_2.equals("T")) {
                if (tipo_aposta == 6 || tipo_aposta == 86) {
                    colocacao_nome = "1a2-2a3-3a4-4a5";
                    return colocacao_nome;
                }
                if (tipo_aposta == 7 || tipo_aposta == 87) {
                    colocacao_nome = "1a3-2a4-3a5";
                    return colocacao_nome;
                }
            }


            // A leading space names a single prize: " 5" gives "5o Premio", and "15" gives "1/5".
            if (colocacao.substring(0, 1).equals(" ")) {
                colocacao_nome = colocacao.substring(1, 2) + "o Premio";
            } else {
                colocacao_nome = colocacao.substring(0, 1) + "/" + colocacao.substring(1, 2);
            }

            if (tipo_aposta == 29) {
                colocacao_nome = colocacao_nome.replace("o Premio", "");
            }

            caractere_1 = colocacao.substring(0, 1);
            caractere_2 = colocacao.substring(1, 2);

            // A space then "1" with types 6 or 86 returns "1/2" at once, and with types 7 or 87 it
            // returns "1/3".
            if ((tipo_aposta == 6 || tipo_aposta == 86) && colocacao.substring(0, 1).equals(" ") && colocacao.substring(1, 2).equals("1")) {
                colocacao_nome = "1/2";
                return colocacao_nome;
            }
            if ((tipo_aposta == 7 || tipo_aposta == 87) && colocacao.substring(0, 1).equals(" ") && colocacao.substring(1, 2).equals("1")) {
                colocacao_nome = "1/3";
                return colocacao_nome;
            }
            // Type 42 joins the two characters with "E" and no spaces, as in "1E5".
            if (tipo_aposta == 42) {
                colocacao_nome = colocacao.substring(0, 1) + "E" + colocacao.substring(1, 2);
            }

            // With "Super Sete" selected, types 9 and 10 return a fixed label whatever the code.
            if ((tipo_aposta == 9 || tipo_aposta == 10) && DE.aposta_especial_selecionada.equals("Super Sete")) {
                colocacao_nome = tipo_aposta == 9 ? "1/2" : "1/3";
                return colocacao_nome;
            }

        }

        // A 0 in a code stands for 10 in the label. Example: "10/" gives "1/0", which becomes
        // "1/10", and "00" gives "0/0", which becomes "0/10" and then "10/10".
        if (colocacao_nome.equals("0o Premio")) {
            colocacao_nome = "10o Premio";
        }
        if (colocacao_nome.endsWith("/0")) {
            colocacao_nome = colocacao_nome.replace("/0", "/10");
        }
        if (colocacao_nome.startsWith("0/")) {
            colocacao_nome = colocacao_nome.replace("0/", "10/");
        }
        return colocacao_nome;
    }

    /**
     * Turns cents into a two-decimal amount: 1234 gives "R$ 12.34". String.format uses the default
     * locale, so the decimal mark follows it.
     */
    private static String FormataValor(int vr) {
        return String.format("R$ %.2f", (Double.valueOf(vr) / 100));

    }

    private static void DefineTotalImp(int valor) {
    }

    /**
     * Maps a type code to its name. Codes 90 and 91 share names with 9 and 10, and the 92 to 98
     * names end in a space.
     */
    private static String Aposta_Nome(int tipo_aposta) {
        // Types 21 and 83 have empty case bodies, so they keep this starting value.
        String aposta_nome = "Super Quina";
        switch (tipo_aposta) {
            case 1:
                aposta_nome = "Milhar";
                break;
            case 2:
                aposta_nome = "Centena";
                break;
            case 3:
                aposta_nome = "Dezena";
                break;
            case 4:
                aposta_nome = "Unidade";
                break;
            case 5:
                aposta_nome = "Grupo";
                break;
            case 6:
                aposta_nome = "Duque de Grupo";
                break;
            case 7:
                aposta_nome = "Terno de Grupo";
                break;
            case 8:
                aposta_nome = "Milhar Centena";
                break;
            case 9:
            case 90:
                aposta_nome = "Duque de Dezena";
                break;
            case 10:
            case 91:
                aposta_nome = "Terno de Dezena";
                break;
            case 11:
                aposta_nome = "Centena Invertida";
                break;
            case 12:
                aposta_nome = "Milhar Centena Invertida";
                break;
            case 13:
                aposta_nome = "Milhar Invertida";
                break;
            case 14:
                aposta_nome = "Palpitão";
                break;
            case 18:
                aposta_nome = "PV";
                break;
            case 19:
                aposta_nome = "PVV";
                break;
            case 20:
                aposta_nome = "Centena Uruguaia";
                break;
            case 21:
            case 83:
                break;
            case 24:
                aposta_nome = "Acumulado de Final";
                break;
            case 28:
                aposta_nome = "Super Milhar";
                break;
            case 29:
                aposta_nome = "Lotinho";
                break;
            case 30:
                aposta_nome = "Centena 3X";
                break;
            case 31:
                aposta_nome = "Milhar 3X";
                break;
            case 32:
                aposta_nome = "Milhar Centena 3X";
                break;
            case 33:
                aposta_nome = "Grupo 10x4";
                break;
            case 34:
                aposta_nome = "Grupo 10x5";
                break;
            case 35:
                aposta_nome = "Grupo 12x5";
                break;
            case 36:
                aposta_nome = "Grupo 15x5";
                break;
            case 37:
                aposta_nome = "Grupo 4x4";
                break;
            case 38:
                aposta_nome = "Grupo 5x4";
                break;
            case 39:
                aposta_nome = "Grupo 5x5";
                break;
            case 40:
                aposta_nome = "Grupo 7x4";
                break;
            case 41:
                aposta_nome = "Grupo 7x5";
                break;
            case 42:
                aposta_nome = "DG Grupo Col";
                break;
            case 43:
                aposta_nome = "TG Grupo Col";
                break;
            case 44:
                aposta_nome = "Milhar Brinde";
                break;
            case 45:
                aposta_nome = "Milhar 4X";
                break;
            case 46:
                aposta_nome = "Centena 4X";
                break;
            case 47:
                aposta_nome = "Xata";
                break;
            case 48:
                aposta_nome = "Xispa 8x5";
                break;
            case 49:
                aposta_nome = "Xispa 9x5";
                break;
            case 50:
                aposta_nome = "Xispa 10x5";
                break;
            case 51:
                aposta_nome = "Xispa 11x5";
                break;
            case 52:
                aposta_nome = "Xispa 12x5";
                break;
            case 53:
                aposta_nome = "Bolão";
                break;

            case 57:
                aposta_nome = "Seninha 14";
                break;

            case 58:
                aposta_nome = "Seninha 15";
                break;

            case 59:
                aposta_nome = "Seninha 16";
                break;
            case 60:
                aposta_nome = "Seninha 17";
                break;
            case 61:
                aposta_nome = "Seninha 18";
                break;
            case 62:
                aposta_nome = "Seninha 19";
                break;
            case 63:
                aposta_nome = "Seninha 20";
                break;
            case 64:
                aposta_nome = "Seninha 25";
                break;
            case 65:
                aposta_nome = "Seninha 30";
                break;
            case 66:
                aposta_nome = "Seninha 35";
                break;
            case 67:
                aposta_nome = "Seninha 40";
                break;
            case 68:
                aposta_nome = "Acumulado de Grupo";
                break;

            case 70:
                aposta_nome = "Quininha 13";
                break;
            case 71:
                aposta_nome = "Quininha 14";
                break;
            case 72:
                aposta_nome = "Quininha 15";
                break;
            case 73:
                aposta_nome = "Quininha 16";
                break;
            case 74:
                aposta_nome = "Quininha 17";
                break;
            case 75:
                aposta_nome = "Quininha 18";
                break;
            case 76:
                aposta_nome = "Quininha 19";
                break;
            case 77:
                aposta_nome = "Quininha 20";
                break;
            case 78:
                aposta_nome = "Quininha 25";
                break;
            case 79:
                aposta_nome = "Quininha 30";
                break;
            case 80:
                aposta_nome = "Quininha 35";
                break;
            case 81:
                aposta_nome = "Quininha 40";
                break;
            case 82:
                aposta_nome = "Quininha 45";
                break;

            case 84:
                aposta_nome = "Centena Esquerda";
                break;

            case 86:
                aposta_nome = "Duque de Grupo EMD";
                break;
            case 87:
                aposta_nome = "Terno de Grupo EMD";
                break;
            case 88:
                aposta_nome = "Duque de Dezena EMD";
                break;
            case 89:
                aposta_nome = "Terno de Dezena EMD";
                break;

            case 92:
                aposta_nome = "Super Fácil 17 ";
                break;
            case 93:
                aposta_nome = "Super Fácil 18 ";
                break;
            case 94:
                aposta_nome = "Super Fácil 19 ";
                break;
            case 95:
                aposta_nome = "Super Fácil 20 ";
                break;
            case 96:
                aposta_nome = "Super Fácil 21 ";
                break;
            case 97:
                aposta_nome = "Super Fácil 22 ";
                break;
            case 98:
                aposta_nome = "Super Fácil 23 ";
                break;

            // Any code not listed gets an empty name, so the heading line shows only the placement
            // label.
            default:

                aposta_nome = "";
        }

        return aposta_nome;
    }
}

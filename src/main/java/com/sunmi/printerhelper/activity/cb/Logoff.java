package com.sunmi.printerhelper.activity.cb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Tracks inactivity through static fields shared by every caller in the process.
 */
public class Logoff {
    private static Date hora_atual;
    private static Date ult_hora_reg;

    /**
     * Returns false once more than DE.limite_minutos_logoff minutes have passed since the previous
     * call. Every call counts as activity.
     */
    public static boolean verifica_hora_reg_x_atual() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        int hora = calendar.get(Calendar.HOUR_OF_DAY);
        int minuto = calendar.get(Calendar.MINUTE);
        int segundo = calendar.get(Calendar.SECOND);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The fields are not zero-padded. SimpleDateFormat still parses one-digit values such as
        // "9:7:2". The result has whole-second precision.
        String data_time_format = ano + "-" + (mes + 1) + "-" +
                dia + " " + hora + ":" + minuto + ":" + segundo;

        try {
            hora_atual = sdf.parse(data_time_format);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (ult_hora_reg == null) {
            //Sem registro anterior: registra a hora atual e não força o logout
            ult_hora_reg = hora_atual;
            return true;
        } else {
            //O objeto ult_hora_reg não é nulo quando o usuário está na atividade e
            //dentro da hora permitida para o logout do usuário.

            calendar.setTime(ult_hora_reg);
            // With a 10-minute limit and a previous call at 9:00:00, the deadline is 9:10:00. A
            // call at 9:10:00 returns true, and one at 9:10:01 returns false.
            calendar.add(Calendar.MINUTE, DE.limite_minutos_logoff);
            ult_hora_reg = calendar.getTime();

            if (ult_hora_reg.before(hora_atual)) { //Se o usuário estiver imóvel e o tempo especificado tiver decorrido,
                // Cleared so that the next call starts a fresh period and returns true.
                ult_hora_reg = null;// uma saída compulsória deve ser executada quando o usuário tentar alguma coisa.

                return false;
            } else {
                // se não estiver imóvel, ele retorna dentro do tempo especificado e o último registro é substituído
                // pela hora atual em ult_hora_reg
                ult_hora_reg = hora_atual;

                return true;
            }
        }
    }
}

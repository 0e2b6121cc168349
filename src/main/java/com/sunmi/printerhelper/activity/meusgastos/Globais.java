/*
 * Keeps state shared by the expense screens: the fixed category list that fills their spinners,
 * the list mode and date last used, and a converter between the shown d/m/yyyy date and the dash
 * form the queries use.
 */
package com.sunmi.printerhelper.activity.meusgastos;

public class Globais {
        public static String[] categorias = {
                "Água",
                "Casa",
                "Combustível",
                "Decoração",
                "Eletrodom.",
                "Eletrônicos",
                "Energia",
                "Farmácia",
                "Impostos",
                "Internet",
                "Lazer",
                "Manutenção",
                "Mercado",
                "Móveis",
                "Outros",
                "Reforma",
                "Roupas",
                "Saúde",
                "Seguro",
                "Utensílios"};

        public static String ultimoTipo = "";
        public static String ultimaData = "";

        /**
         * Only swaps the first and third of the split parts, so a-b-c with paraExibir true becomes
         * c/b/a and a/b/c with false becomes c-b-a; padding is kept as given, and input with fewer
         * than three parts throws ArrayIndexOutOfBoundsException.
         */
        public static String converterData(String dt, boolean paraExibir){
            String retorno = dt;
            String[] dtSimples;
            if (paraExibir){
                dtSimples = dt.split("-");
                retorno = dtSimples[2] + "/" + dtSimples[1] + "/" + dtSimples[0];
            } else {
                dtSimples = dt.split("/");
                retorno = dtSimples[2] + "-" + dtSimples[1] + "-" + dtSimples[0];
            }
            return retorno;
        }

}

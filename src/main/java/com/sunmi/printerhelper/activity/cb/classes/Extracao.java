/*
 * Holds one Extracao's codigo, encerramento, nomenclatura, dias, titulo and ordem, and sorts lists
 * of them in place. EntitularOrdenar maps a code to a display title and a sort rank. The two
 * static sorts order an ArrayList ascending, either by encerramento or by that rank, through
 * shared stateless comparators. The rank must be set by the constructor or by EntitularOrdenar
 * before OrdenarPorOrdem gives a meaningful order, because the no-argument constructor leaves it
 * at 0.
 */
package com.sunmi.printerhelper.activity.cb.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Extracao {
    private String codigo;
    private int encerramento;
    private String nomenclatura;
    private String dias;
    private String titulo; //Titulo formatado
    private int ordem;
    /**
     * Orders by encerramento, ascending. Integer.compare avoids the overflow that subtracting two
     * far-apart ints could cause. Because it is static and stateless, one instance serves every
     * sort.
     */
    private static Comparator<Extracao> comparatorEncerra = new Comparator<Extracao>() {
        @Override
        public int compare(Extracao ext1, Extracao ext2) {
            int horaext1 = ext1.getEncerramento();
            int horaext2 = ext2.getEncerramento();
            /* For ascending order */
            return Integer.compare(horaext1, horaext2);
        }
    };
    /**
     * Works like comparatorEncerra but on ordem. Records whose ordem was never set compare as 0
     * and so sort first.
     */
    private static Comparator<Extracao> comparatorOrdem = new Comparator<Extracao>() {
        @Override
        public int compare(Extracao ext1, Extracao ext2) {
            int ordem1 = ext1.getOrdem();
            int ordem2 = ext2.getOrdem();
            /* For ascending order */
            return Integer.compare(ordem1, ordem2);
        }
    };

    /**
     * Leaves codigo, nomenclatura, dias and titulo null, and encerramento and ordem at 0.
     */
    public Extracao(){}
    /**
     * Stores the values as given. titulo and ordem are not derived from codigo here, so a caller
     * that wants the built-in table must still call EntitularOrdenar.
     */
    public Extracao(String codigo, int encerramento, String nomenclatura, String dias, String titulo, int ordem) {
        this.codigo = codigo;
        this.encerramento = encerramento;
        this.nomenclatura = nomenclatura;
        this.dias = dias;
        this.titulo = titulo;
        this.ordem = ordem;
    }

    public String getCodigo() {
        return codigo;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public int getEncerramento() {
        return encerramento;
    }
    public void setEncerramento(int encerramento) {
        this.encerramento = encerramento;
    }
    public String getNomenclatura() {
        return nomenclatura;
    }
    public void setNomenclatura(String nomenclatura) {
        this.nomenclatura = nomenclatura;
    }
    public String getDias() {
        return dias;
    }
    public void setDias(String dias) {
        this.dias = dias;
    }
    public String getTitulo() {
        return titulo;
    }
    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
    public int getOrdem() {
        return ordem;
    }
    public void setOrdem(int ordem) {
        this.ordem = ordem;
    }

    /**
     * Switches on the argument, not on the codigo field, and leaves that field unchanged. A null
     * argument throws NullPointerException from the String switch. Matching is case-sensitive, so
     * "a" (Mundial 8h) and "A" (Uruguaia 21h) are different codes. Every branch overwrites both
     * titulo and ordem.
     */
    public void EntitularOrdenar(String codigo) {
        switch (codigo) {
            // Ranks do not follow code order: "3" gets 4 and "Q" gets 3. After OrdenarPorOrdem
            // this reads 11h (1), 14h (2), 16h (3), 18h (4), then Federal 19h (5) and PT Rio 21h
            // (6).
            case "1":
                setTitulo("PT Rio 11h");
                setOrdem(1);
                break;
            case "2":
                setTitulo("PT Rio 14h");
                setOrdem(2);
                break;
            case "3":
                setTitulo("PT Rio 18h");
                setOrdem(4);
                break;
            case "4":
                setTitulo("PT Rio 21h");
                setOrdem(6);
                break;
            case "5":
                setTitulo("Federal 19h");
                setOrdem(5);
                break;
            case "6":
                setTitulo("Uruguaia 15h");
                setOrdem(41);
                break;
            case "7":
                setTitulo("Super Sete");
                setOrdem(43);
                break;
            case "A":
                setTitulo("Uruguaia 21h");
                setOrdem(42);
                break;
            case "B":
                setTitulo("São Paulo 13h");
                setOrdem(31);
                break;
            case "C":
                setTitulo("São Paulo 20h");
                setOrdem(35);
                break;
            case "D":
                setTitulo("Capital 14h");
                setOrdem(37);
                break;
            case "E":
                setTitulo("Capital 18h");
                setOrdem(39);
                break;
            case "F":
                setTitulo("Paraná 16h");
                setOrdem(9);
                break;
            case "G":
                setTitulo("Paraná 11h");
                setOrdem(7);
                break;
            case "H":
                setTitulo("Paraná 14h");
                setOrdem(8);
                break;
            case "I":
                setTitulo("Paraná 18h");
                setOrdem(10);
                break;
            case "J":
                setTitulo("Paraná 21h");
                setOrdem(11);
                break;
            case "K":
                setTitulo("Goiás 11h");
                setOrdem(12);
                break;
            case "L":
                setTitulo("Goiás 14h");
                setOrdem(13);
                break;
            case "M":
                setTitulo("Goiás 16h");
                setOrdem(14);
                break;
            case "N":
                setTitulo("Goiás 18h");
                setOrdem(15);
                break;
            case "O":
                setTitulo("Goiás 21h");
                setOrdem(16);
                break;
            case "P":
                setTitulo("São Paulo 15h");
                setOrdem(32);
                break;
            case "Q":
                setTitulo("PT Rio 16h");
                setOrdem(3);
                break;
            case "R":
                setTitulo("São Paulo 10h");
                setOrdem(30);
                break;
            case "S":
                setTitulo("São Paulo 19h");
                setOrdem(34);
                break;
            case "T":
                setTitulo("Sorte 14h");
                setOrdem(18);
                break;
            case "U":
                setTitulo("Sorte 16h");
                setOrdem(19);
                break;
            case "V":
                setTitulo("Sorte 18h");
                setOrdem(20);
                break;
            // "W" gets the highest rank, 44, so it sorts last. The known ranks run from 1 to 44
            // with no repeats and 17 unused, so no two known codes tie in OrdenarPorOrdem.
            case "W":
                setTitulo("Instantânea");
                setOrdem(44);
                break;
            case "X":
                setTitulo("Sorte 21h");
                setOrdem(21);
                break;
            case "a":
                setTitulo("Mundial 8h");
                setOrdem(22);
                break;
            case "b":
                setTitulo("Mundial 10h");
                setOrdem(23);
                break;
            case "c":
                setTitulo("Mundial 12h");
                setOrdem(24);
                break;
            case "d":
                setTitulo("Mundial 15h");
                setOrdem(25);
                break;
            case "e":
                setTitulo("Mundial 17h");
                setOrdem(26);
                break;
            case "f":
                setTitulo("Mundial 19h");
                setOrdem(27);
                break;
            case "g":
                setTitulo("Mundial 20h");
                setOrdem(28);
                break;
            case "h":
                setTitulo("Mundial 22h");
                setOrdem(29);
                break;
            case "j":
                setTitulo("Capital 11h");
                setOrdem(36);
                break;
            case "k":
                setTitulo("Capital 16h");
                setOrdem(38);
                break;
            case "l":
                setTitulo("Capital 20h");
                setOrdem(40);
                break;
            case "m":
                setTitulo("São Paulo 17h");
                setOrdem(33);
                break;
            // Any other code gets a generic title built from it and rank 0, which is below every
            // known rank. Such entries sort to the front in OrdenarPorOrdem; for example, code "Z"
            // becomes "Extracao Z" with rank 0.
            default:
                setTitulo("Extracao " + codigo);
                setOrdem(0);
                break;
        }
    }
    /**
     * Sorts the given list in place. Collections.sort is stable, so entries with equal
     * encerramento keep their previous relative order. An empty list is left as it is, and a null
     * element in a list of two or more throws NullPointerException when the comparator calls its
     * getter.
     */
    public static void OrdenarPorEncerra(ArrayList<Extracao> extracaoArray) {
        Collections.sort(extracaoArray, comparatorEncerra);
    }
    /**
     * Sorts in place by ordem with the same stability. Entries with unknown codes (rank 0) come
     * first, and entries never passed to EntitularOrdenar keep the rank they were constructed
     * with.
     */
    public static void OrdenarPorOrdem(ArrayList<Extracao> extracaoArray) {
        Collections.sort(extracaoArray, comparatorOrdem);
    }




}

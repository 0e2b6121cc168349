/*
 * Holds the settings of one Apostas entry as plain mutable fields, each with its own getter and
 * setter, and does no validation or logic of its own. The full constructor copies every argument
 * into its field and sets disponivel to false. The no-argument constructor leaves the ints at 0,
 * the booleans false and nome and vales_id null, so those are filled later through the setters.
 */
package com.sunmi.printerhelper.activity.cb.classes;

public class Apostas {
    private int aposta_id;
    private int limite_colocacao;
    private int min_caracteres;
    private int max_caracteres;
    private boolean usa_traco;
    private int colocacao_tipo;
    private int limite_valor;
    private String nome;
    private boolean apta_valendo;
    private int num_min;
    private int num_max;
    private boolean aceita_dezena_repetida;
    private int colocacao_tipo_vale;
    /**
     * Stored by reference: the constructor, getter and setter all hand over the same array object,
     * so a change a caller makes to its elements shows through every holder of that array.
     */
    private int[] vales_id;
    /**
     * Not a constructor parameter; both constructors leave it false, so it only becomes true
     * through setDisponivel.
     */
    private boolean disponivel;

    public Apostas() {
    }

    /**
     * Arguments are stored exactly as given, with no range checks. Pairs such as
     * min_caracteres/max_caracteres and num_min/num_max therefore keep whatever order the caller
     * supplies.
     */
    public Apostas(int aposta_id, int limite_colocacao, int min_caracteres, int max_caracteres, boolean usa_traco, int colocacao_tipo, int limite_valor, String nome, boolean apta_valendo, int num_min, int num_max, boolean aceita_dezena_repetida, int colocacao_tipo_vale, int[] vales_id) {
        this.aposta_id = aposta_id;
        this.limite_colocacao = limite_colocacao;
        this.min_caracteres = min_caracteres;
        this.max_caracteres = max_caracteres;
        this.usa_traco = usa_traco;
        this.colocacao_tipo = colocacao_tipo;
        this.limite_valor = limite_valor;
        this.nome = nome;
        this.apta_valendo = apta_valendo;
        this.num_min = num_min;
        this.num_max = num_max;
        this.aceita_dezena_repetida = aceita_dezena_repetida;
        this.colocacao_tipo_vale = colocacao_tipo_vale;
        this.vales_id = vales_id;
        this.disponivel = false;
    }



    public int getAposta_id() {
        return aposta_id;
    }

    public void setAposta_id(int aposta_id) {
        this.aposta_id = aposta_id;
    }

    public int getLimite_colocacao() {
        return limite_colocacao;
    }

    public void setLimite_colocacao(int limite_colocacao) {
        this.limite_colocacao = limite_colocacao;
    }

    public int getMin_caracteres() {
        return min_caracteres;
    }

    public void setMin_caracteres(int min_caracteres) {
        this.min_caracteres = min_caracteres;
    }

    public int getMax_caracteres() {
        return max_caracteres;
    }

    public void setMax_caracteres(int max_caracteres) {
        this.max_caracteres = max_caracteres;
    }

    public boolean isUsa_traco() {
        return usa_traco;
    }

    public void setUsa_traco(boolean usa_traco) {
        this.usa_traco = usa_traco;
    }

    public int getColocacao_tipo() {
        return colocacao_tipo;
    }

    public void setColocacao_tipo(int colocacao_tipo) {
        this.colocacao_tipo = colocacao_tipo;
    }

    public int getLimite_valor() {
        return limite_valor;
    }

    public void setLimite_valor(int limite_valor) {
        this.limite_valor = limite_valor;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public boolean isApta_valendo() {
        return apta_valendo;
    }

    public void setApta_valendo(boolean apta_valendo) {
        this.apta_valendo = apta_valendo;
    }

    public int getNum_min() {
        return num_min;
    }

    public void setNum_min(int num_min) {
        this.num_min = num_min;
    }

    public int getNum_max() {
        return num_max;
    }

    public void setNum_max(int num_max) {
        this.num_max = num_max;
    }

    public boolean isAceita_dezena_repetida() {
        return aceita_dezena_repetida;
    }

    public void setAceita_dezena_repetida(boolean aceita_dezena_repetida) {
        this.aceita_dezena_repetida = aceita_dezena_repetida;
    }

    public int getColocacao_tipo_vale() {
        return colocacao_tipo_vale;
    }

    public void setColocacao_tipo_vale(int colocacao_tipo_vale) {
        this.colocacao_tipo_vale = colocacao_tipo_vale;
    }

    /**
     * Returns the stored array itself, not a copy, and may return null after the no-argument
     * constructor or a setVales_id(null) call.
     */
    public int[] getVales_id() {
        return vales_id;
    }

    /**
     * Replaces only the reference; the array held before is not altered, and other holders of it
     * still see it.
     */
    public void setVales_id(int[] vales_id) {
        this.vales_id = vales_id;
    }

    /**
     * False after either constructor until setDisponivel(true) is called.
     */
    public boolean isDisponivel() {
        return disponivel;
    }

    public void setDisponivel(boolean disponivel) {
        this.disponivel = disponivel;
    }






}

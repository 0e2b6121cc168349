/*
 * Adds nothing of its own; all behaviour comes from ImpressaoBT.
 */
package com.sunmi.printerhelper.activity.cb;

public class Lancamento_Novo extends ImpressaoBT {
}

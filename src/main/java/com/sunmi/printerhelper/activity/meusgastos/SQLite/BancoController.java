/*
 * Stores expenses in meusgastos.db, one row per expense, with the date text, day of month, amount,
 * category and description. Inserts and updates share valores for the column mapping, and each
 * write opens and closes the writable database. Single-row and monthly reads return open cursors
 * that the caller must close. Monthly queries match on the year-month prefix of the date text.
 */
package com.sunmi.printerhelper.activity.meusgastos.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Guarda os gastos no SQLite. data vem como "yyyy-m-d" (sem zeros) e dia é o dia do mês.
 */
public class BancoController {

    private static final String TABELA = "gastos";

    private final CriaBanco banco;

    public BancoController(Context context) {
        banco = new CriaBanco(context);
    }

    public String insereDado(String data, String dia, String valor, String categoria, String descricao) {
        SQLiteDatabase db = banco.getWritableDatabase();
        // db.insert returns -1 on failure instead of throwing, so the outcome is reported as a
        // message string.
        long resultado = db.insert(TABELA, null, valores(data, dia, valor, categoria, descricao));
        db.close();

        if (resultado == -1)
            return "Erro ao inserir registro";
        return "Registro inserido com sucesso";
    }

    /**
     * O cursor volta já posicionado no registro.
     */
    public Cursor carregaDadoById(int id) {
        // The database is left open because the cursor reads from it; with no matching id the
        // cursor is empty and moveToFirst returns false.
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.query(TABELA, new String[]{"_id", "data", "dia", "valor", "categoria", "descricao"},
                "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Argument order: dia comes last here, but valores still receives it in its own column
     * position.
     */
    public void alteraRegistro(int id, String data, String valor, String categoria, String descricao, String dia) {
        SQLiteDatabase db = banco.getWritableDatabase();
        db.update(TABELA, valores(data, dia, valor, categoria, descricao), "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void deletaRegistro(int id) {
        SQLiteDatabase db = banco.getWritableDatabase();
        db.delete(TABELA, "_id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Gastos do mês anoMes ("yyyy-m"). tipo: "detalhado" (um por registro), "detalhado_cat" (só da
     * categoria), "agrupado" (soma por categoria), "total" e "total_cat" (uma linha já posicionada
     * com a soma em valor). Outro tipo devolve null.
     */
    public Cursor carregaDados(String anoMes, String tipo, String categoria) {
        SQLiteDatabase db = banco.getReadableDatabase();
        // Example: anoMes "X-1" gives the pattern "X-1-%", which matches "X-1-5" but not "X-11-5",
        // because a dash must follow the month.
        String doMes = " WHERE data LIKE ? || '-%'";
        Cursor cursor;

        switch (tipo) {
            case "detalhado":
                // The three list queries return the cursor before its first row; only the two
                // totals are moved to their row below.
                return db.rawQuery("SELECT _id, dia, valor, categoria, descricao FROM " + TABELA
                        + doMes + " ORDER BY dia, _id", new String[]{anoMes});
            case "detalhado_cat":
                return db.rawQuery("SELECT _id, dia, valor, categoria, descricao FROM " + TABELA
                        + doMes + " AND categoria = ? ORDER BY dia, _id", new String[]{anoMes, categoria});
            case "agrupado":
                // MIN(_id) gives each category group an _id column, and valor holds the category's
                // sum.
                return db.rawQuery("SELECT MIN(_id) AS _id, SUM(valor) AS valor, categoria FROM " + TABELA
                        + doMes + " GROUP BY categoria ORDER BY categoria", new String[]{anoMes});
            case "total":
                // IFNULL makes a month with no rows give one row with 0 instead of NULL.
                cursor = db.rawQuery("SELECT IFNULL(SUM(valor), 0) AS valor FROM " + TABELA
                        + doMes, new String[]{anoMes});
                break;
            case "total_cat":
                cursor = db.rawQuery("SELECT IFNULL(SUM(valor), 0) AS valor FROM " + TABELA
                        + doMes + " AND categoria = ?", new String[]{anoMes, categoria});
                break;
            default:
                // An unknown tipo returns null, which callers must handle.
                return null;
        }
        cursor.moveToFirst();
        return cursor;
    }

    private static ContentValues valores(String data, String dia, String valor, String categoria, String descricao) {
        ContentValues valores = new ContentValues();
        valores.put("data", data);
        valores.put("dia", dia);
        // valor arrives as text; the REAL column affinity stores numeric text as a number.
        valores.put("valor", valor);
        valores.put("categoria", categoria);
        valores.put("descricao", descricao);
        return valores;
    }

    private static class CriaBanco extends SQLiteOpenHelper {

        private static final String NOME_BANCO = "meusgastos.db";
        private static final int VERSAO = 1;

        CriaBanco(Context context) {
            super(context, NOME_BANCO, null, VERSAO);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // dia is INTEGER, so ORDER BY dia sorts numerically: 9 comes before 10.
            db.execSQL("CREATE TABLE " + TABELA + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "data TEXT, "
                    + "dia INTEGER, "
                    + "valor REAL, "
                    + "categoria TEXT, "
                    + "descricao TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version bump drops every stored expense before the table is recreated.
            db.execSQL("DROP TABLE IF EXISTS " + TABELA);
            onCreate(db);
        }
    }
}

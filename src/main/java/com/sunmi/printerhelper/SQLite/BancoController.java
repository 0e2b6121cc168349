/*
 * Keeps the terminal's NSU as text in a one-table SQLite database, nsu.db, through a private
 * SQLiteOpenHelper. The helper creates the table the first time the database is opened and seeds
 * row 1, so updates by id 1 always find a row. Each write opens the writable database and closes
 * it when done. Reads come back as an open Cursor that is already moved to its row.
 */
package com.sunmi.printerhelper.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Guarda o NSU do terminal no SQLite. A linha 1 é criada junto com o banco e é a que
 * DE.Nsu_acrescer_novo / Nsu_decrescer_novo atualizam.
 */
public class BancoController {

    private static final String TABELA = "nsu";
    private static final String ID = "_id";
    private static final String NSU = "nsu";

    private final CriaBanco banco;

    public BancoController(Context context) {
        banco = new CriaBanco(context);
    }

    public void insereDado(String nsu) {
        SQLiteDatabase db = banco.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put(NSU, nsu);
        // Without an _id the new row gets the next rowid, so once row 1 exists an insert never
        // lands on it.
        db.insert(TABELA, null, valores);
        db.close();
    }

    public void alteraRegistro(int id, String nsu, Context context) {
        SQLiteDatabase db = banco.getWritableDatabase();
        ContentValues valores = new ContentValues();
        valores.put(NSU, nsu);
        // Rows are matched by id; if no row has that id, nothing is changed and no row is added.
        db.update(TABELA, valores, ID + " = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * O cursor volta já posicionado na linha (quando ela existe).
     */
    public Cursor carregaDadoById(int id) {
        // The database is left open here because the returned cursor still reads from it; the
        // caller must close the cursor.
        SQLiteDatabase db = banco.getReadableDatabase();
        Cursor cursor = db.query(TABELA, new String[]{ID, NSU}, ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    private static class CriaBanco extends SQLiteOpenHelper {

        private static final String NOME_BANCO = "nsu.db";
        private static final int VERSAO = 1;

        CriaBanco(Context context) {
            super(context, NOME_BANCO, null, VERSAO);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABELA + " (" + ID + " INTEGER PRIMARY KEY, " + NSU + " TEXT)");
            // A linha 1 já nasce com o NSU inicial, igual ao padrão de DE.nsu_atual.
            db.execSQL("INSERT INTO " + TABELA + " (" + ID + ", " + NSU + ") VALUES (?, ?)",
                    new Object[]{1, "1"});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version bump drops the table and loses the stored NSU; onCreate then reseeds row
            // 1 with the initial value.
            db.execSQL("DROP TABLE IF EXISTS " + TABELA);
            onCreate(db);
        }
    }
}

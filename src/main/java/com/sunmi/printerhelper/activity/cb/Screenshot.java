/*
 * Renders a view to files/imagens/pule.png and returns a FileProvider Uri for sharing it;
 * overwriteImage later replaces that file with a 1x1 white PNG. Both go through arquivoImagem for
 * the path and gravarPng for writing, so they always work on the same single file. Each new share
 * overwrites the previous image.
 */
package com.sunmi.printerhelper.activity.cb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Gera a imagem de uma View (a pule) para compartilhar, em files/imagens/pule.png, e a apaga
 * depois do compartilhamento.
 */
public class Screenshot {

    /**
     * Must match a FileProvider authority whose paths cover files/imagens, or getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String AUTORIDADE = "com.app.cbandroid.cbandroid.fileprovider";

    /**
     * Desenha a View inteira (altura do conteúdo, não só a parte visível) num PNG e devolve a Uri
     * content:// do FileProvider.
     */
    static Uri takeScreenShotAndShareIt(View view, Context ctx) {
        int largura = view.getWidth();
        // Keeping the on-screen width makes text wrap as it is displayed, while the UNSPECIFIED
        // height lets the view report its full content height. A view not yet laid out (width 0)
        // is measured freely.
        int specLargura = largura > 0
                ? View.MeasureSpec.makeMeasureSpec(largura, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(specLargura, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Both sizes are at least 1 because Bitmap.createBitmap rejects zero width or height.
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + w, view.getTop() + h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White is painted first so transparent parts of the view come out white instead of
        // transparent in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        // requestLayout lets the parent lay the view out normally again after the forced
        // full-height layout.
        view.requestLayout();

        File arquivo = arquivoImagem(ctx);
        gravarPng(bitmap, arquivo);
        return FileProvider.getUriForFile(ctx, AUTORIDADE, arquivo);
    }

    /**
     * Sobrescreve a imagem compartilhada com um PNG em branco de 1x1.
     */
    static void overwriteImage(Context ctx) {
        Bitmap branco = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        branco.eraseColor(Color.WHITE);
        gravarPng(branco, arquivoImagem(ctx));
    }

    private static File arquivoImagem(Context ctx) {
        File pasta = new File(ctx.getFilesDir(), "imagens");
        pasta.mkdirs();
        return new File(pasta, "pule.png");
    }

    private static void gravarPng(Bitmap bitmap, File arquivo) {
        try {
            FileOutputStream fos = new FileOutputStream(arquivo);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

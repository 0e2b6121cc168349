/*
 * Shows the text of the last printed ticket, and lets the user step back through entries 1 to 3
 * from DE.BuscarUltimaPule. It can also reprint the shown text with reprint markers, or share it
 * as a screenshot image plus clipboard text. A reprint goes to the Sunmi printer through
 * DE.ImprimirSumni, or through sendData. sendData picks one of three output paths from DE flags:
 * PrinterManager line by line, BluetoothPrinterUtil, or raw bytes on the Bluetooth stream
 * inherited from ImpressaoBT. A new PrinterManager is made on each resume. The Bluetooth link is
 * opened for each reprint and closed on pause and stop.
 */
package com.sunmi.printerhelper.activity.cb;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sunmi.printerhelper.R;
import com.sunmi.printerhelper.activity.cb.L3print.PrinterManager;
import com.sunmi.printerhelper.activity.cb.L3print.ThreadPoolManager;
import com.sunmi.printerhelper.activity.cb.classes.BluetoothPrinterUtil;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class Ultima_Pule extends ImpressaoBT implements PrinterManager.PrinterManagerListener {
    private ConstraintLayout cl;
    private ScrollView sv;
    private Button btProxima;
    private Button btAnterior;
    private Button btReprint;
    private Button imgShareUltPule;
    private TextView txtLastImp;
    private PrinterManager mPrinterManager;
    private Context mContext;
    /**
     * Time of the last accepted reprint tap, compared with DE.bloq_dp_click to drop rapid repeat
     * taps.
     */
    private long mLastClickTime = 0;
    /**
     * Name of the calling screen from the intent extras; "lancamentos" triggers one automatic
     * share on resume.
     */
    private String tela_anterior = "";
    /**
     * Index passed to DE.BuscarUltimaPule; the two navigation buttons keep it within 1 to 3.
     */
    private int pos = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ultima__pule);

        txtLastImp =  findViewById(R.id.txtLastImp);
        imgShareUltPule =  findViewById(R.id.imgShareUltPule);
        btAnterior =  findViewById(R.id.btAnterior);
        btProxima =  findViewById(R.id.btProxima);
        btReprint = findViewById(R.id.btReprint);
        sv = findViewById(R.id.sv);
        cl = findViewById(R.id.cl);
        mContext = this.getBaseContext();


        // When DE.imp_ultima_pule holds no text, entry 1 is fetched; otherwise the stored text is
        // shown, while pos still starts at 1.
        if(DE.imp_ultima_pule.equals("")){
            txtLastImp.setText(DE.BuscarUltimaPule(getApplicationContext(), pos));
        }else{
            txtLastImp.setText(DE.imp_ultima_pule);
        }

        // Screenshot começo
        imgShareUltPule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permissions, a request dialog is raised and nothing is shared; the user
                // must tap again after granting.
                if(!VerificarESolicitarPermissaoMemoria()){
                    return;
                }

                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                // The plain text is copied to the clipboard before the screenshot, so it can be
                // pasted even if the image share is cancelled.
                ClipData clip = ClipData.newPlainText("", txtLastImp.getText().toString());
                clipboard.setPrimaryClip(clip);

                Uri uri = Screenshot.takeScreenShotAndShareIt(txtLastImp,getApplicationContext());

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/png");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Started for a result so that onActivityResult can call Screenshot.overwriteImage
                // once the chooser returns.
                startActivityForResult(Intent.createChooser(shareIntent, ""),0);
            }
        });

        // Screenshot fim

        try {
            // With no extras, the bundle is null; the exception is swallowed, and tela_anterior
            // keeps its empty default.
            Bundle bundle = getIntent().getExtras();
            tela_anterior = bundle.getString("tela_anterior");
        }catch (Exception ignored) {}

        if(!DE.reimpressao){
            btReprint.setVisibility(View.GONE);
        }

        btReprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within DE.bloq_dp_click ms of the last accepted one is ignored, so a
                // double tap prints once.
                if (SystemClock.elapsedRealtime() - mLastClickTime < DE.bloq_dp_click){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // A reprint is refused once DE.verificarLimiteReimpressoes reports the daily limit
                // reached; nothing is printed.
                if(!DE.verificarLimiteReimpressoes(getApplicationContext())){
                    Toast.makeText(mContext,"Erro: O limite diário de reimpressões foi atingido.", Toast.LENGTH_LONG).show();
                    return;
                }

                String imp;
                // Example: "...\n========================\nPONTO 5" becomes
                // "<c>...\n<e>========================\n<c>! * REIMPRESSAO * !\n<e>PONTO 5\n". The
                // same marker is inserted before a "\nBILHETE:" line, and "º" becomes "o".
                imp = "<c>"+txtLastImp.getText().toString().replace("º","o").replace("º","o")
                        .replace("========================\nPONTO","<e>========================\n<c>! * " +
                                "REIMPRESSAO * !\n<e>PONTO").replace("\nBILHETE:","\n<c>! * REIMPRESSAO * !\n<e>BILHETE:")+"\n";
                // The 24-character rules are widened to the longer rule strings, unless the
                // 24-column flag or the L3V1 printer is set.
                if (!DE.linha24caracteres && !DE.impressora_L3V1) {
                    imp = imp.replace("========================","================================")
                            .replace("------------------------","--------------------------------");
                }

                try{
                    if(DE.impressora_sunmi){
                        DE.ImprimirSumni(imp);
                    }else{
                        // The Bluetooth link is opened before sending; if it fails, a toast
                        // appears, and sendData still runs. An IOException from it is only
                        // printed.
                        iniciar_ConexaoBlueTooth();
                        try {
                            sendData(imp);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Erro Impressão: "+e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Raises pos up to 3, reloads that entry, and scrolls to its bottom; at 3 the tap does
        // nothing.
        btAnterior.setOnClickListener(view -> {
            if(pos < 3){
                pos++;
                txtLastImp.setText(DE.BuscarUltimaPule(getApplicationContext(), pos));
                ScrollDown();
            }
        });

        // Lowers pos down to 1; at 1 the tap does nothing.
        btProxima.setOnClickListener(view -> {
            if(pos > 1){
                pos--;
                txtLastImp.setText(DE.BuscarUltimaPule(getApplicationContext(), pos));
                ScrollDown();
            }
        });
    }

    @Override
    public void onServiceConnected() {
        mPrinterManager.printerInit();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void printBreakingLine() {
        mPrinterManager.printText(("\n\r\n\r"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager created in the last onResume.
        mPrinterManager.onPrinterStop();
    }

    /**
     * Builds the attribute map for one text block and queues the print on the ThreadPoolManager,
     * so the caller never blocks. Each call is its own task, and a failure is only printed.
     */
    private void ImprimirTextoSimples(final String text, final int size, final int typeface, final int align) {
        final Map<String, Integer> map = new HashMap<>();
        map.put("key_attributes_linespace", 0);
        map.put("key_attributes_textsize", size);
        map.put("key_attributes_align", align);
        map.put("key_attributes_marginleft", 5);
        map.put("key_attributes_marginright", 5);
        map.put("key_attributes_typeface", typeface);
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    mPrinterManager.printTextWithAttributes(text, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void ScrollDown()
    {
        // Scrolling waits for the next layout so that fullScroll sees the height of the new
        // content; the listener then removes itself.
        sv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                sv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                sv.post(new Runnable() {
                    @Override
                    public void run() {
                        sv.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back always opens Principal and finishes; every key is reported as handled.
        super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Ultima_Pule.this,Principal.class);
            startActivity(intent);
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new PrinterManager is created on each resume, after the previous one is stopped.
        // printerInit runs once its service connects.
        if (mPrinterManager != null) mPrinterManager.onPrinterStop();
        mPrinterManager = new PrinterManager(this, this);
        mPrinterManager.onPrinterStart();

        try {
            // Same session-time check as other screens: on false, Login, clear status, finish.
            if(!Logoff.verifica_hora_reg_x_atual()){
                Intent intent = new Intent(this, Login.class);
                startActivity(intent);
                DE.Limpa_Status();
                finish();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {
            // Runs on the first resume only: tela_anterior is cleared, so the share chooser or a
            // permission dialog returning does not share again.
            if(tela_anterior.equals("lancamentos")){
                tela_anterior = "";
                imgShareUltPule.performClick();
            }
        }catch (Exception e){
            // If the extras existed without the key, tela_anterior is null; the resulting
            // exception is shown in a toast.
            Toast.makeText(mContext,e.toString(),Toast.LENGTH_LONG).show();
        }
    }

    // BLUETOOTH
    @Override
    void openBT() throws IOException {
        super.openBT();
    }

    @Override
    void findBT() {
        super.findBT();
    }

    @Override
    void closeBT() throws IOException {
        super.closeBT();
    }

    protected void iniciar_ConexaoBlueTooth(){
        // The L3V1 printer prints through PrinterManager, so no Bluetooth link is opened.
        if(DE.impressora_L3V1) { return; }

        findBT();
        try {
            openBT();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // aberturaBlueTooth is the open-state flag inherited from ImpressaoBT.
        if(!aberturaBlueTooth){
            Toast.makeText(getApplicationContext(),"Não há conexão com a impressora BlueTooth.",Toast.LENGTH_LONG).show();
        }
    }

    protected void encerrar_ConexaoBlueTooth(){
        try {
            closeBT();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The link is closed on pause, and again on stop; closeBT runs twice when both occur.
        encerrar_ConexaoBlueTooth();
    }

    @Override
    protected void onStop() {
        super.onStop();
        encerrar_ConexaoBlueTooth();
    }

    void sendData(String msg) throws IOException {
        if (DE.impressora_L3V1) {
            msg = DE.LimpaEditType(msg);
            // Two "." lines are appended; each line is then queued separately at size 26, typeface
            // 1, align 1.
            msg += "\n.\n.";

            String[] linhas = msg.split("\n");
            for (String linha : linhas) {
                ImprimirTextoSimples(linha, 26, 1, 1);
            }
        } else  if (DE.NOVO_MODULO_IMPRESSAO) {
            // The new module receives the text with tags removed and does its own connection
            // handling.
            BluetoothPrinterUtil.printText(getApplicationContext(), DE.LimpaEditType(msg), 2, 0, 0);
        } else {
            // Tags are removed when either the 24-column flag or the no-formatting flag is set;
            // both give the same result.
            if(DE.linha24caracteres){
                msg = DE.LimpaEditType(msg);
            }

            if(DE.semFormatacoes){
                msg = DE.LimpaEditType(msg);
            }

            try{
                if(DE.impressora_iPosPrinter){
                    msg = DE.LimpaEditType(msg);
                    byte[] modo = new byte[]{27,33,0};
                    byte[] modo_base = new byte[]{27, 33, 0};
                    byte[] alinhamento = new byte[]{27, 97, 0};
                    // Worked value: 0 | 8 = 8, then 8 | 16 = 24, so the bytes sent are {27, 97, 0}
                    // and then {27, 33, 24}.
                    modo[2] = ((byte) (modo_base[2] | 8));
                    modo[2] |= 16;
                    mmOutputStream.write(alinhamento);
                    mmOutputStream.write(modo);
                }

                // The message is written in the chunks produced by DE.bArrMsg; an exception stops
                // the remaining chunks and is only printed.
                for (byte[] b : DE.bArrMsg(msg)) {
                    mmOutputStream.write(b, 0, b.length);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //SCREENSHOT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result code, including a cancelled share.
        Screenshot.overwriteImage(getApplicationContext());
    }

    /**
     * Returns true only when the permissions needed for this API level are already held. Otherwise
     * it requests them with code 0 and returns false: media images and phone state on TIRAMISU and
     * above, both storage permissions on R to S, and storage plus phone state on 23 to Q. Below
     * 23, it returns true without checking.
     */
    public boolean VerificarESolicitarPermissaoMemoria(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_PHONE_STATE}, 0);
                return false;
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                return false;
            }
        } else if (Build.VERSION.SDK_INT>=23) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE}, 0);
                return false;
            }
        } else {
            return true;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // A toast is shown unless exactly two results arrive with the first granted; the share
            // is not retried here.
            if (grantResults.length != 2
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(mContext,"Não é possível compartilhar se a permissão não for aceita.",Toast.LENGTH_LONG).show();
            }
        }
    }
}

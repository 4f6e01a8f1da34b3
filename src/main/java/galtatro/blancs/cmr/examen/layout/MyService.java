package galtatro.blancs.cmr.examen.layout;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MyService extends Service {
    private BroadcastReceiver MessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("messageFromActivity");
            operaton_apres_reception();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        enregistreBroscatReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(MessageReceiver);
    }

    private void enregistreBroscatReceiver() {
        // Créer un filtre d'intent pour le broadcast que notre service va écouter
        IntentFilter filter = new IntentFilter("com.example.broadcastcommunication.ACTIVITY_TO_SERVICE");
        // Enregistrer le receiver avec le flag RECEIVER_EXPORTED
        registerReceiver(MessageReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    private void envoie_message(String msg) {
        // Créer un intent pour l'envoi du broadcast vers l'activité
        Intent intent = new Intent("com.example.broadcastcommunication.SERVICE_TO_ACTIVITY");
        intent.putExtra("messageFromService", msg);
        sendBroadcast(intent);
    }

    private void operaton_apres_reception() {
        // Démarrer un thread pour envoyer le message après une courte pause
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1);
                    envoie_message("OK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Ce service n'implémente pas le binding
        return null;
    }
}

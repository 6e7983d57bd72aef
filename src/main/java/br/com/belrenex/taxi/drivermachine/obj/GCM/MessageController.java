/*
 * Central hub between push messages, the polling service and whichever screens are listening. A
 * single instance, created on the first getInstance call, keeps a list of IMessageReceiver objects
 * that activities add and remove. Incoming push payloads and polling results are filtered by type
 * and persisted where needed. They are then forwarded to those receivers or, when no matching
 * receiver is registered, turned into system notifications or activity launches. iniciarServicos
 * starts and binds ControlPollingService under a partial wake lock, and pararServicos or sairApp
 * undo that. getPollingService returns null until the asynchronous bind has delivered the binder.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.belrenex.taxi.drivermachine.R;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.StatusSolicitacaoEnum;
import br.com.belrenex.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.belrenex.taxi.drivermachine.obj.json.Conversa;
import br.com.belrenex.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.belrenex.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.belrenex.taxi.drivermachine.obj.json.MensagemJson;
import br.com.belrenex.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.belrenex.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.ConfiguracaoObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.PreferencesObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.belrenex.taxi.drivermachine.obj.shared.UltimaPosicaoSetupObj;
import br.com.belrenex.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.belrenex.taxi.drivermachine.servico.LogCorridaService;
import br.com.belrenex.taxi.drivermachine.servico.core.ICallback;
import br.com.belrenex.taxi.drivermachine.servico.mensageria.ListaMensagensService;
import br.com.belrenex.taxi.drivermachine.taxista.CorridasActivity;
import br.com.belrenex.taxi.drivermachine.taxista.LoginTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.MainTaxistaActivity;
import br.com.belrenex.taxi.drivermachine.taxista.msgs.MensagensActivity;
import br.com.belrenex.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.belrenex.taxi.drivermachine.util.ManagerUtil;
import br.com.belrenex.taxi.drivermachine.util.Util;
import br.com.belrenex.taxi.drivermachine.util.location.TrajetoManager;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageController {

    /**
     * Registered screens in registration order, created lazily on the first add, so every reader
     * checks for null first; notificationMessageAlertArrived relies on the order to pick the
     * newest entry.
     */
    private ArrayList<IMessageReceiver> clientReceiver;
    private Intent intentFinalizacaoCorridasService, intentPollingService;
    /**
     * Always the application context, so the long-lived singleton never holds on to an activity.
     */
    private Context context;
    private static MessageController instance;
    private TaxiSetupObj taxistaObj;
    private SolicitacaoSetupObj solObj;

    private PollingService pollingService;
    /**
     * Stores the service only when the binder is a ControlePollingBinder; onServiceDisconnected
     * does nothing, so pollingService keeps whatever reference it last received.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (service instanceof ControlPollingService.ControlePollingBinder) {
                pollingService = ((ControlPollingService.ControlePollingBinder)service).getService();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Only the first call uses its context: it loads the taxi and solicitation setup objects once
     * and keeps the application context, so later callers share that cached state whatever context
     * they pass. synchronized keeps two threads from building two instances.
     */
    public static synchronized MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController();
            instance.taxistaObj = TaxiSetupObj.carregar(context);
            instance.solObj = SolicitacaoSetupObj.carregar(context);
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    private MessageController() {
    }

    /**
     * Duplicates, judged by equals through contains, are ignored, so registering the same receiver
     * twice still yields one callback per message.
     */
    public void addClientReceiver(IMessageReceiver receiver) {
        if(clientReceiver == null){
            clientReceiver = new ArrayList<>();
        }

        if(!clientReceiver.contains(receiver))
            clientReceiver.add(receiver);
    }

    public void removeClientReceiver(IMessageReceiver receiver) {
        if(clientReceiver == null){
            return;
        }

        // Swaps in a copy before removing, so a loop already iterating the old list in callClient
        // or an isExist check is not disturbed by this removal.
        clientReceiver = new ArrayList<>(clientReceiver);
        clientReceiver.remove(receiver);
    }

    /**
     * True as soon as any registered receiver implements IStatusChangeReceiver; a null or empty
     * list gives false. The three checks below follow the same pattern for their own interfaces.
     */
    private boolean isExistStatusChangeReceiver(){
        if(clientReceiver != null){
            for(IMessageReceiver receiver: clientReceiver){
                try{
                    if(receiver instanceof IStatusChangeReceiver)
                        return true;
                }catch(Exception e){}
            }
        }
        return false;
    }

    private boolean isExistSolicitacaoReceiver(){
        if(clientReceiver != null){
            for(IMessageReceiver receiver: clientReceiver){
                try{
                    if(receiver instanceof ISolicitacaoReceiver)
                        return true;
                }catch(Exception e){}
            }
        }
        return false;
    }

    private boolean isExistChatReceiver(){
        if(clientReceiver != null){
            for(IMessageReceiver receiver: clientReceiver){
                try{
                    if(receiver instanceof IChatReceiver)
                        return true;
                }catch(Exception e){

                }
            }
        }

        return false;
    }

    private boolean isExistPontoApoioReceiver(){
        if(clientReceiver != null){
            for(IMessageReceiver receiver: clientReceiver){
                try{
                    if(receiver instanceof IPontoApoioReceiver)
                        return true;
                }catch(Exception e){

                }
            }
        }

        return false;
    }

    /**
     * Counts any registered receiver, whatever interface it implements.
     */
    private boolean isExistAnyReceiver(){
        if(clientReceiver != null && clientReceiver.size()>0){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Hands the data to every registered receiver without filtering, the same path used for
     * non-chat updates.
     */
    public void instanceIdFromFCMArrived(Object dados) {
        callClient(dados);
    }

    /**
     * With forcado false the notification is shown at once and gets an empty tap intent. With
     * forcado true the order of checks decides: an open chat screen gets the payload
     * (IChatReceiver entries only), then the popup preference opens MensagensActivity, then a
     * payload carrying text is notified directly. Only a payload with a sequence number and
     * conversation id but no text triggers a server fetch; with none of these nothing happens. The
     * context argument is used only to read preferences.
     */
    public void notificationMessageFromGCMArrived(final Context context, PushPayloadObj obj, boolean forcado) {
        PreferencesObj prefsObj = PreferencesObj.getInstance(context);
        if(!forcado){
            showChatNotification(obj);
        }else{
            // Usuário está na tela de mensagens
            if(isExistChatReceiver()){
                callClient(obj, true);
            // Usuário aceita que seja apresentada a tela de mensagens ao receber uma msg
            }else if(prefsObj.isPopupMessages()){
                bringMessageActivityToFront(obj);
            }else{
                // Usuário não está na tela de mensagens e há apenas conteúdo de mensagem no push
                if(!Util.ehVazio(obj.getMessage())) {
                    showChatNotification(obj);
                // Última mensagem não veio como conteúdo, é preciso consultar no servidor.
                }else if(!Util.ehVazio(obj.getMensagemWAJson().sq) && !Util.ehVazio(obj.getConversaId())) {
                    getShowChatNotification(obj);
                }
            }
        }
    }

    /**
     * Requests the conversation starting after sq minus one, so the server returns the pushed
     * message: sq "15" sends ultima "14". The last entry of the reply is then shown. A non-numeric
     * sq makes Integer.valueOf throw before any request is sent.
     */
    private void getShowChatNotification(final PushPayloadObj payLoad){
        // À partir do sequencial e do conversa do payLoad recebido, o sistema irá puxar
        // somente a última mensagem e exibi-la na notificação.
        ListaMensagensService listaMsgsService = new ListaMensagensService(context, new ICallback() {
            @Override
            public void callback(String tipoRetorno, Serializable msg) {
                if (msg != null) {
                    ListaMensagensObj retorno = (ListaMensagensObj)msg;
                    // A failed reply or an empty response array shows nothing.
                    if (retorno.isSuccess() && retorno.getResponse().length > 0) {
                        MensagemJson msgJson =  retorno.getResponse()[retorno.getResponse().length-1];
                        // Marked as not sent by this driver before it becomes the notification
                        // payload.
                        msgJson.eu = false;
                        PushPayloadObj payLoadFinal = new PushPayloadObj();
                        payLoadFinal.setConversaId(payLoad.getConversaId());
                        payLoadFinal.setMensagemWAJson(msgJson);
                        payLoadFinal.setMessage(msgJson.tx);
                        // retornoGet true makes the notification open this conversation when
                        // tapped.
                        showChatNotification(payLoadFinal, true);
                    }
                }
            }
        });

        ListaMensagensObj obj = new ListaMensagensObj();
        obj.setConversa_id(payLoad.getConversaId());
        obj.setTaxista_id(taxistaObj.getTaxistaID());
        obj.setUltima(String.valueOf(Integer.valueOf(payLoad.getMensagemWAJson().sq)-1));
        // Runs without a progress UI, since this path is reached only when no chat screen is
        // registered.
        listaMsgsService.setShowProgress(false);
        listaMsgsService.enviar(obj);
    }

    /**
     * Processamento para os tipos de mensagem recebida do GCM
     * @param context
     * @param obj
     */
    public void notificationFromGCMArrived(final Context context, PushPayloadObj obj) {
        // Support-point pushes update the stored point and queue position; leaving clears both,
        // and the penalty text is cleared either way. The data is saved regardless, but receivers
        // are called only if a support-point screen is registered.
        if (PushObjFactory.isPontoApoioPush(obj)) {
            UltimaPosicaoSetupObj uObj = UltimaPosicaoSetupObj.carregar(context);
            if (obj.isPASaida()) {
                uObj.setPontoApoio("");
                uObj.setPosicaoFilaPA("");
                uObj.setTextoPunicao("");
            } else {
                uObj.setPontoApoio(obj.getPontoApoio());
                uObj.setPosicaoFilaPA(obj.getPosicaoFila());
                uObj.setTextoPunicao("");
            }
            uObj.salvarMensageriaPALogs(context);
            if (isExistPontoApoioReceiver()) {
                callClient(obj);
            }
        } else {
            // Status notifications are shown only when no status-change screen is registered to
            // display the change itself.
            boolean isDeliverStatus = !isExistStatusChangeReceiver();
            String msgPush = getPushNotificationText(obj);
            // Event type "1" asks the polling service to fetch available rides and ride details
            // right away instead of waiting for the next pass; a null service (bind not yet
            // complete) or any failure is skipped.
            if ("1".equals(obj.getTipoEvento())) {
                if (getPollingService() != null) {
                    try {
                        getPollingService().callServiceSolicitacaoNow();
                    } catch (Exception e1) {
                    }
                }
                String statusPush = obj.getStatus();
                // A waiting-for-acceptance push shows nothing here and only triggers the early
                // poll above. Other statuses notify with code 1, and other event types notify with
                // code 2.
                if (!GCMConstants.GCM_STATUS_SOLICITACAO_AGUARDANDO_ACEITE.equals(statusPush)) {
                    if (isDeliverStatus) {
                        if (msgPush != null && !Util.ehVazio(msgPush)) {
                            showNotification(obj.getMessage(), 1);
                        }
                    }
                }
            } else if (msgPush != null && !Util.ehVazio(msgPush)) {
                showNotification(msgPush, 2);
            }
        }
    }

    /**
     * Null means no notification. Any exception along the lookup chain, for instance when no
     * solicitation is stored locally, also yields null. Every status other than
     * waiting-for-acceptance passes the push message through unchanged.
     */
    private String getPushNotificationText(PushPayloadObj obj) {
        try {
            String textoLocal = solObj.getSolicitacao().getStatusSolicitacao().getStatus();
            String statusPush = obj.getStatus();
            if (StatusSolicitacaoEnum.AGUARDANDO_ACEITE.getData().equals(statusPush)) {
                // Só apresentar quando a corrida local não está aceita nem em andamento.
                if (!StatusSolicitacaoEnum.ACEITO.getData().equals(textoLocal) && !StatusSolicitacaoEnum.EM_ANDAMENTO.getData().equals(textoLocal)) {
                    return obj.getMessage();
                }
                return null;
            } else {
                return obj.getMessage();
            }
        }catch(Exception e){
            return null;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the launch comes from the application context,
     * not from an activity; NO_HISTORY drops the screen from the back stack once the user leaves
     * it.
     */
    private void bringMessageActivityToFront(PushPayloadObj obj) {
        Util.dlog("TRAZER TELA DE MENSAGENS PRA FRENTE");

        Intent it = new Intent(context, MensagensActivity.class);
        it.putExtra("br.com.belrenex.drivermachine", new Conversa(obj));
        it.putExtra("br.com.belrenex.drivermachine.message_chat_push", Boolean.TRUE);

        it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(it);
    }

    /**
     * Passes the alert text under the chat-push extra key and uses the same flags as
     * bringMessageActivityToFront.
     */
    private void bringMainTaxistaActivityToFront(PushPayloadObj obj) {
        Util.dlog("TRAZER APP PRA FRENTE");

        Intent it = new Intent(context, MainTaxistaActivity.class);
        it.putExtra("br.com.belrenex.drivermachine.MainTaxistaActivity", true);
        it.putExtra("br.com.belrenex.drivermachine.message_chat_push", obj.getMessage());
        it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(it);
    }

    public void showChatNotification(PushPayloadObj obj) {
        showChatNotification(obj, false);
    }

    /**
     * Every chat notification uses id 2, so a newer one replaces the previous one. An empty
     * message falls back to the generic new-message text; otherwise the author field au is
     * prefixed, giving "author: text". Only retornoGet true attaches an intent that opens the
     * conversation, and FLAG_UPDATE_CURRENT makes an existing matching PendingIntent carry the new
     * conversation extras.
     */
    public void showChatNotification(PushPayloadObj obj, boolean retornoGet) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String mensagem;
        if(Util.ehVazio(obj.getMessage())) {
            mensagem = context.getString(R.string.novaMensagemNotif);
        }else{
            mensagem = obj.getMensagemWAJson().au + ": " + obj.getMessage();
        }

        final String title = context.getResources().getString(R.string.app_name);

        PendingIntent intentApp;

        if(retornoGet) {
            Intent intent = new Intent(context, MensagensActivity.class);
            intent.putExtra("br.com.belrenex.drivermachine", new Conversa(obj));
            intent.putExtra("br.com.belrenex.drivermachine.message_chat_push", Boolean.TRUE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intentApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            Intent intent = new Intent();
            intentApp = PendingIntent.getActivity(context, 0, intent, 0);
        }

        // The small icon follows the vehicle type: car for executive, motorcycle for moto-taxi,
        // taxi otherwise. Executive wins if both checks would be true.
        int ic = R.drawable.ic_taxi_white_24;

        if(Util.isTaxiExecutivo(context)){
            ic = R.drawable.ic_carro_white_24;
        }else if(Util.isMotoTaxi(context)) {
            ic = R.drawable.ic_moto_machine_white_24;
        }

        //id diferente (2) da notificação gcm (1)
        manager.notify(2, new NotificationCompat.Builder(context, Util.NOTIFICATION_CHANNEL_ID)
                 .setContentTitle(title)
                 .setTicker(mensagem)
                 .setContentText(mensagem)
                 .setPriority(NotificationCompat.PRIORITY_HIGH)
                 .setSmallIcon(ic)
                 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                 .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                 .setWhen(System.currentTimeMillis())
                 .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                 .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.plim))
                 .setAutoCancel(true)
                 .setContentIntent(intentApp)
                 .build());

    }

    /**
     * Cancels and reposts id 4, whose tap opens CorridasActivity on the pending tab;
     * hidePendentesNotification cancels the same id.
     */
    public void showPendentesNotification(){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(4);
        Intent intent = new Intent(context, CorridasActivity.class);
        intent.putExtra("mostrar_aba_padrao", TipoCorridaEnum.PENDENTES.getID());
        final PendingIntent intentApp = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = context.getResources().getString(R.string.app_name);
        int ic = R.drawable.ic_taxi_white_24;

        if (Util.isTaxiExecutivo(context)) {
            ic = R.drawable.ic_carro_white_24;
        }else {
            if (Util.isMotoTaxi(context)) {
                ic = R.drawable.ic_moto_machine_white_24;
            }
        }

        String mensagem = context.getString(R.string.notificacao_pendencia);

        Notification notf = new NotificationCompat.Builder(context, Util.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(ic)
                .setContentTitle(title)
                .setTicker(mensagem)
                .setContentText(mensagem)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mensagem))
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true).
                setContentIntent(intentApp).build();

        manager.notify(4, notf);
    }

    public void hidePendentesNotification(){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(4);
    }

    /**
     * codigo is passed on to Util.showNotification; the callers in this class use 1 for
     * ride-status pushes and 2 for other events.
     */
    public void showNotification(String mensagem, int codigo) {
        Util.showNotification(context, mensagem, codigo);
    }

    /**
     * Every polling result that survives the early returns in notificarCliente passes through here
     * before receivers are called.
     */
    private void atualizarPersistenciaSolicitacao(Object dados) {
        solObj.updateFromStatusCorrida(context, dados);
    }

    /**
     * Synchronized, so concurrent polling results are handled one at a time. Available rides for a
     * free driver with no solicitation screen open launch MainTaxistaActivity instead of reaching
     * receivers, and an empty list is dropped. Position updates are dropped unless a support-point
     * screen is registered. Everything else is persisted first, then forwarded.
     */
    private synchronized void notificarCliente(Object dados) {
        // isLivre reads the taxistaObj loaded when the singleton was created.
        if ((dados instanceof CorridasDisponiveisObj && taxistaObj.isLivre()) && !isExistSolicitacaoReceiver()) {
            try {
                final CorridasDisponiveisObj corridasDisponiveis = (CorridasDisponiveisObj) dados;
                if (corridasDisponiveis.getResponse() == null
                        || corridasDisponiveis.getResponse().getDisponiveis() == null
                        || corridasDisponiveis.getResponse().getDisponiveis().length == 0) {
                    return;
                }

                Intent it = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
                // The ride list travels through CorridasDisponiveisService, not as an intent
                // extra.
                CorridasDisponiveisService.setCorridasDisponiveis(corridasDisponiveis);

                // Abre a MainTaxistaActivity em uma nova tarefa limpa
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.getApplicationContext().startActivity(it);
            } catch (Exception e) {
                // Failures are reported to Crashlytics, and the rides are not forwarded to
                // receivers.
                Crashlytics.log(e.getStackTrace().toString());
                Crashlytics.logException(e);
            }

            return;
        }
        if(dados instanceof TaxiPosicaoObj &&!isExistPontoApoioReceiver()){
            return;
        }
        boolean noStatusListener = !isExistStatusChangeReceiver();

        // Atualizar informação local da corrida
        atualizarPersistenciaSolicitacao(dados);

        // A ride status of "C" opens MainTaxistaActivity only when no status-change screen is
        // registered to react to it; receivers are still called afterwards.
        if (dados instanceof StatusCorridaTaxistaObj && noStatusListener) {
            StatusCorridaTaxistaObj statusCorridaObj = (StatusCorridaTaxistaObj)dados;
            if (statusCorridaObj.getResponse().getStatusSolicitacao_status().equals("C")) {
                Intent it = new Intent(context.getApplicationContext(), MainTaxistaActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(it);
            }
        }
        // Através do IMessageReceiver irá atualizar a UI de cada activity responsável.
        callClient(dados);

    }

    private void callClient(Object dados) {
        callClient(dados, false);
    }

    /**
     * isChat restricts delivery to IChatReceiver entries; otherwise every receiver is called. A
     * receiver that throws is logged, and the loop moves on to the next.
     */
    private void callClient(Object dados, boolean isChat) {
        // Através do IMessageReceiver irá atualizar a UI de cada activity responsável.

        if(clientReceiver != null){
            for(IMessageReceiver receiver: clientReceiver){
                try{
                    if(isChat) {
                        if(receiver instanceof IChatReceiver) {
                            receiver.notificationCallback(dados);
                        }
                    }else{
                        receiver.notificationCallback(dados);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Notificação de volta do polling.
     * @param dados Objeto do tipo do webservice, baseados no Obj principal
     */
    public void notificationFromPollingArrived(Object dados) {
        // Entry point for polling results; all filtering happens in notificarCliente.
        notificarCliente(dados);
    }

    /**
     * Null until onServiceConnected has run, and bindService delivers that asynchronously, so
     * callers right after iniciarServicos must handle null.
     */
    public ControlPollingService getPollingService() {
        if (pollingService != null) {
            return (ControlPollingService) pollingService;
        }
        return null;
    }

    /**
     * ContextCompat starts it as a foreground service where the platform requires that, then binds
     * so getPollingService can reach it. The intent is built once and reused when stopping.
     */
    private void startPollingServices() {
        if (intentPollingService == null) {
            intentPollingService = new Intent(context, ControlPollingService.class);
        }
        ContextCompat.startForegroundService(context, intentPollingService);
        doBindPollingServices();
    }

    /**
     * Unbinds before stopping, and each step swallows its exception; for example, unbindService
     * throws IllegalArgumentException when the connection was never bound.
     */
    private void stopPollingServices() {
        try {
            doUnbindPollingServices();
        }catch(Exception e){

        }

        try {
            context.stopService(intentPollingService);
        }catch(Exception e){

        }
    }

    private void doBindPollingServices() {
        context.bindService(intentPollingService, mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindPollingServices() {
        try {
            context.unbindService(mConnection);
        }catch(Exception e){

        }
    }

    public void iniciarServicos() {
        aquireWakeLock();
        startPollingServices();
    }

    private static final String POWER_WAKELOCK_NAME = "br.com.belrenex.wakeLock";
    /**
     * Static, so a single lock is shared by the process and survives across instances and calls.
     */
    private volatile static PowerManager.WakeLock powerLockStatic = null;

    /**
     * The partial wake lock keeps the CPU running for polling while the screen is off. It is
     * reference counted, but acquire runs only when the lock is not held, so repeated
     * iniciarServicos calls keep the count at one and a single release frees it. acquire is given
     * no timeout.
     */
    private void aquireWakeLock() {
        if (powerLockStatic == null) {
            PowerManager pm = (PowerManager)context.getSystemService(
                    Context.POWER_SERVICE);
            powerLockStatic = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, POWER_WAKELOCK_NAME);
            powerLockStatic.setReferenceCounted(true);
        }
        if (!powerLockStatic.isHeld()) {
            powerLockStatic.acquire();
        }
    }

    /**
     * Order: polling stops, every notification is cleared, then the wake lock is released.
     */
    public void pararServicos() {
        stopPollingServices();
        ManagerUtil.cancelAllNotification(context);
        releaseWakeLock();
    }

    private void releaseWakeLock() {
        if (powerLockStatic != null && powerLockStatic.isHeld()) {
            powerLockStatic.release();
        }
    }

    /**
     * Stops the services, then opens the login screen in a cleared task, so no earlier screen
     * stays reachable with Back.
     */
    public void sairApp() {
        pararServicos();
        Intent intent = new Intent(context, LoginTaxistaActivity.class);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Uploads the recorded GPX trail for the solicitation named in the push. The reply callback is
     * empty, so the result is ignored, and an empty log sends a fixed explanatory text instead.
     * Uses the context argument and freshly loaded settings rather than the cached singleton
     * state.
     */
    public void notificationLogRequestArrived(Context context, PushPayloadObj obj) {
        String solicitacaoID = obj.getSolicitacaoId();
        LogCorridaService service = new LogCorridaService(context, new ICallback(){
            public void callback(String s, Serializable serializable) {}
        });
        LogCorridaService.LogCorridaObj logObj = new LogCorridaService.LogCorridaObj();
        logObj.setUser_id(ConfiguracaoObj.carregar(context).getRegistroServidor().getToken());
        logObj.setTaxista_id(TaxiSetupObj.carregar(context).getTaxistaID());
        logObj.setSolicitacao_id(solicitacaoID);
        String log = TrajetoManager.getInstance(context).getLogCorrida(solicitacaoID);
        logObj.setTrajeto_gpx(Util.ehVazio(log) ? "Não foi possível obter o arquivo para o trajeto desejado" : log);
        service.enviar(logObj);
    }

    public void notificationUpdateConfiguracao(Context context, PushPayloadObj obj) {
        try {
            // Any Throwable, errors included, is logged to Crashlytics instead of propagating to
            // the push handler.
            ConfiguracaoTaxistaUtil.forceUpdate(context, null);
        }catch(Throwable t){
            Crashlytics.log("PUSH - UPDATE CONFIGURACAO");
            Crashlytics.logException(t);
        }
    }

    /**
     * A logged-out driver gets the text saved under PUSH_MESSAGE_KEY plus notification 18. A
     * logged-in driver with a registered screen sees a dialog on the most recently added receiver,
     * which must be a Context or the cast throws, and nothing is saved. Otherwise the text is
     * saved and either the main screen is brought forward, when popup messages are enabled, or
     * notification 18 is shown. commit writes synchronously.
     */
    public void notificationMessageAlertArrived(Context context, PushPayloadObj obj) {
        PreferencesObj preferencesObj = PreferencesObj.getInstance(context);

        if (!TaxiSetupObj.carregar(context.getApplicationContext()).getLogado()) {
            SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
            edit.putString("PUSH_MESSAGE_KEY", obj.getMessage());
            edit.commit();
            Util.showNotification(context, context.getString(R.string.aviso), obj.getMessage(), 18);
        } else if (isExistAnyReceiver()) {
            Util.showMessageAviso((Context) clientReceiver.get(clientReceiver.size() - 1), obj.getMessage());
            ManagerUtil.blimblom();
        } else {
            SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE).edit();
            edit.putString("PUSH_MESSAGE_KEY", obj.getMessage());
            edit.commit();
            if (preferencesObj.isPopupMessages()) {
                bringMainTaxistaActivityToFront(obj);
            } else {
                Util.showNotification(context, context.getString(R.string.aviso), obj.getMessage(), 18);
            }
        }
    }
}

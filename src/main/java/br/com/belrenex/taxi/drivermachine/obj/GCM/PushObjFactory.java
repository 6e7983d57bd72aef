/*
 * Turns a Firebase RemoteMessage's data map into a PushPayloadObj and classifies payloads by their
 * push type, which is the "pid" data field. createPushObj copies each short data key into its
 * matching setter. When the type is the TXM WA code, it also builds a MensagemJson from extra keys
 * and stores the conversation id from "cid". The static predicates then compare the stored type
 * with the code constants. pushIsExpired reads the "expiration" field through Util.getSQLDateTime.
 */
package br.com.belrenex.taxi.drivermachine.obj.GCM;

import br.com.belrenex.taxi.drivermachine.obj.json.MensagemJson;
import br.com.belrenex.taxi.drivermachine.util.Util;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;

public class PushObjFactory {

    /**
     * These codes are matched against PushPayloadObj.getPushType(). Every predicate calls equals
     * on the constant, so a null push type never matches.
     */
    public final static String PUSH_TYPE_LOG_SOLICITACAO = "120";
    public final static String PUSH_TYPE_TXM_MESSAGE_ALERT = "18";
    public final static String PUSH_TYPE_TXM_WA_MESSAGE = "17";
    private static final String PUSH_TYPE_PONTO_APOIO = "16";

    public final static String PUSH_TYPE_TXM_UPDATE_CONFIGURACAO = "115";

    public static boolean isPontoApoioPush(PushPayloadObj obj) {
        if (obj == null) {
            return false;
        }

        return PUSH_TYPE_PONTO_APOIO.equals(obj.getPushType());
    }

    /**
     * Returns true for a null payload or when parsing throws. Returns false when no expiration
     * date parses to a value, so pushes without one are kept.
     */
    public static boolean pushIsExpired(PushPayloadObj obj) {
        if (obj == null) {
            return true;
        }

        try {
            String expirationStr = obj.getPushExpirationDate();
            Date dtExpiration = Util.getSQLDateTime(expirationStr);

            if (dtExpiration == null) {
                // Se nao veio a data de expiracao nao considero expirado.
                return false;
            }

            // Milliseconds left until expiry. For example, an expiration 5000 ms ahead gives 5000
            // and the push is not expired; a value of exactly 0 counts as expired.
            long expiredIn = dtExpiration.getTime() - System.currentTimeMillis();

            if (expiredIn > 0) {
                return false;
            }
            return true;


        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isTXMWAMessagePush(PushPayloadObj pushObjPayload) {
        if (pushObjPayload == null) {
            return false;
        }

        return PUSH_TYPE_TXM_WA_MESSAGE.equals(pushObjPayload.getPushType());
    }


    /**
     * Keys absent from the data map leave the matching field null. The push type is set before the
     * WA check below reads it.
     */
    public static PushPayloadObj createPushObj(RemoteMessage remotePush) {
        PushPayloadObj pushPayload = new PushPayloadObj();
        Map<String, String> payload = remotePush.getData();

        pushPayload.setDateTime(payload.get("dt"));
        pushPayload.setId(payload.get("id"));
        pushPayload.setLatitude(payload.get("lat"));
        pushPayload.setLongitude(payload.get("lng"));
        pushPayload.setRegistroCorrida(payload.get("re"));
        pushPayload.setSolicitacaoId(payload.get("sid"));
        pushPayload.setStatus(payload.get("st"));
        pushPayload.setTicketStatus(payload.get("stk"));
        pushPayload.setTipoEvento(payload.get("tp"));
        pushPayload.setTipoFinalizacao(payload.get("tf"));
        pushPayload.setDistanceKm(payload.get("dkm"));
        pushPayload.setPushExpirationDate(payload.get("expiration"));
        pushPayload.setMessage(payload.get("message"));
        pushPayload.setPushType(payload.get("pid"));
        pushPayload.setPontoApoio(payload.get("pa"));
        pushPayload.setPosicaoFila(payload.get("pf"));
        pushPayload.setTaxistaId(payload.get("tid"));

        // Only for WA message pushes does the payload get a MensagemJson and a conversation id;
        // for every other type both stay null.
        if (isTXMWAMessagePush(pushPayload)) {
            MensagemJson mensagemJson = new MensagemJson();
            mensagemJson.au = payload.get("au");
            // Messages built from a push always get false here, whatever the data map holds.
            mensagemJson.eu = false;
            mensagemJson.dt = payload.get("dt");
            mensagemJson.sq = payload.get("sq");
            mensagemJson.tu = payload.get("tu");
            mensagemJson.tx = payload.get("tx");

            pushPayload.setConversaId(payload.get("cid"));

            pushPayload.setMensagemWAJson(mensagemJson);
        }

        return pushPayload;
    }

    /**
     * This method and the two after it read the type from a payload they are given, with no null
     * check; a null type simply gives false.
     */
    public static boolean isLogSolicitacaoPush(PushPayloadObj pushPayloadObj) {
        if (PUSH_TYPE_LOG_SOLICITACAO.equals(pushPayloadObj.getPushType())) {
            return true;
        }

        return false;
    }

    public static boolean isUpdateConfiguracao(PushPayloadObj pushPayloadObj) {
        if (PUSH_TYPE_TXM_UPDATE_CONFIGURACAO.equals(pushPayloadObj.getPushType())) {
            return true;
        }

        return false;
    }

    public static boolean isMessageAlert(PushPayloadObj pushPayloadObj) {
        if (PUSH_TYPE_TXM_MESSAGE_ALERT.equals(pushPayloadObj.getPushType())) {
            return true;
        }

        return false;
    }
}
